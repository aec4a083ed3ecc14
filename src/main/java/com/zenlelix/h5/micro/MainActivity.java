/*
 * Shows the H5 site in the layout's WebView with JavaScript on and a JSCommonApi object exposed to
 * the page, loading the configured site URL with the APK's channel added as the channel query
 * parameter.
 */
package com.zenlelix.h5.micro;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.zenlelix.h5.js.JSCommonApi;
import com.zenlelix.h5.micro.databinding.ActivityMainBinding;
import com.zenlelix.h5.util.ChannelUtil;

/**
 * 启动页: 在WebView中显示H5站点, 注册JSCommonApi并传入APK的渠道
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityMainBinding binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.micro.getSettings().setJavaScriptEnabled(true);
        // Pages reach the bridge as window.JSCommonApi, and MainActivityTest looks it up by this
        // same name.
        binding.micro.addJavascriptInterface(new JSCommonApi(this), "JSCommonApi");
        // H5站点地址, 带上渠道参数 channel
        Uri url = Uri.parse(getString(R.string.micro_url)).buildUpon()
                .appendQueryParameter("channel", ChannelUtil.getChannel(this)).build();
        binding.micro.loadUrl(url.toString());
    }
}
