/*
 * Runs MainActivity under Robolectric against a generated APK whose signing block carries a
 * channel, then drives the JSCommonApi bridge that the activity registered. The @Before step must
 * set the application's sourceDir before it builds the activity, because onCreate reads the
 * channel when it builds the URL. Each test then fakes installed apps and launcher or view
 * handlers in the shadow package manager and checks which intents the bridge starts.
 */
package com.zenlelix.h5.micro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.zenlelix.h5.js.JSCommonApi;
import com.zenlelix.h5.util.ChannelUtilTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private WebView micro;
    private JSCommonApi bridge;
    private ShadowPackageManager packages;

    @Before
    public void start() throws Exception {
        // Channel "c 1/2" holds a space and a slash, so the URL check can show that both are
        // percent-encoded.
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir =
                ChannelUtilTest.apk(null, "classes.dex", "dex", "c 1/2").getPath();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        micro = activity.findViewById(R.id.micro);
        // The bridge comes from the WebView's shadow by its registration name, so the tests call
        // the very object the page would.
        bridge = (JSCommonApi) shadowOf(micro).getJavascriptInterface("JSCommonApi");
        packages = shadowOf(activity.getPackageManager());
    }

    @Test
    public void showsSiteWithBridgeAndChannel() {
        assertTrue(activity.findViewById(R.id.sub_micro) instanceof WebView);
        assertTrue(micro.getSettings().getJavaScriptEnabled());
        // appendQueryParameter encodes the space as %20 and the slash as %2F, which gives
        // ?channel=c%201%2F2.
        assertEquals(activity.getString(R.string.micro_url) + "?channel=c%201%2F2",
                shadowOf(micro).getLastLoadedUrl());
        assertEquals("V1.0.2", bridge.getSdkVersion());
    }

    @Test
    public void isInstallApplicationAnswersOneZeroOrMinusOne() {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        // Only the package name is set, and that is enough for the bridge to report the package as
        // installed.
        packages.installPackage(game);
        assertEquals(1, bridge.isInstallApplication("{\"packageName\":\"com.example.game\"}"));
        assertEquals(0, bridge.isInstallApplication("{\"packageName\":\"com.example.none\"}"));
        // -1 marks input that is not JSON, which keeps it apart from 0 for a well-formed name that
        // is not installed.
        assertEquals(-1, bridge.isInstallApplication("not json"));
    }

    @Test
    public void openAppStartsLaunchIntentOfInstalledAppOnly() {
        ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
        // Registers com.example.game.Main with a MAIN/LAUNCHER filter as the package's launcher
        // activity, the one the bridge is expected to start.
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);

        // Nothing may be started for a package that has no launcher activity.
        bridge.openApp("com.example.none");
        assertNull(shadowOf(activity).getNextStartedActivity());
        bridge.openApp("com.example.game");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(main, started.getComponent());
        // The started intent must carry extra type = 1; without it the read falls back to the
        // default 0 and fails.
        assertEquals(1, started.getIntExtra("type", 0));
    }

    @Test
    public void outWebViewsUrlOnlyWhenAnAppHandlesIt() {
        String data = "{\"url\":\"https://example.com/page\"}";
        bridge.outWeb(data);
        // Idling the main looper runs any start the bridge posted, so the null check below
        // reflects that no app handles the URL and not a start still waiting in the queue.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.View");
        packages.addActivityIfNotPresent(browser);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("https");
        packages.addIntentFilterForActivity(browser, view);
        bridge.outWeb(data);
        // Right after outWeb nothing has been started yet, because the start is posted to the main
        // looper and only happens when it idles.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/page", started.getDataString());
    }
}
