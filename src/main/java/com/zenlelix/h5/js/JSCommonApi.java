/*
 * Lets JavaScript in a WebView open an external URL, check whether a package is installed, launch
 * another app and read a fixed SDK version string. Every call acts through the Activity given at
 * construction. outWeb posts its work to the main thread through a Handler, while the other bridge
 * methods run on whatever thread the WebView calls them on. The installed-package check is a
 * static helper that code without an instance can also call.
 */
package com.zenlelix.h5.js;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;

import java.util.List;

import org.json.JSONObject;

/**
 * Java和JavaScript互调Api函数(wap,用于和js通信)
 */

public class JSCommonApi {
    public final static String TAG = "H5-micro-js";
    private final Activity mActivity;
    /**
     * Bound to the main Looper so that work posted from the JavaScript bridge thread runs on the
     * UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * @param activity 使用的父容器
     */
    public JSCommonApi(Activity activity) {
        mActivity = activity;
    }

    /**
     * 用于外部web跳转
     * @param data json格式: {url: 外部web url}
     */
    @JavascriptInterface
    public void outWeb(final String data) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Malformed JSON throws here and is only printed by the catch below; a missing
                    // url key gives an empty string from optString.
                    JSONObject json = new JSONObject(data);
                    String url = json.optString("url");
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Checking for a handler first avoids ActivityNotFoundException when no
                    // installed app can view the URI.
                    if(intent.resolveActivity(mActivity.getPackageManager()) != null) {
                        mActivity.startActivity(intent);
                    } else  {
                        Log.e(TAG, "not exists");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 用于判断是否安装该apk
     * @param data json格式: {packageName: com.xxx.xxx}
     * @return 0:没有安装; 1:有安装; -1:异常
     */
    @JavascriptInterface
    public int isInstallApplication(String data) {
        try {
            JSONObject json = new JSONObject(data);
            String packageName = json.optString("packageName");
            // Passes on the helper's 1 or 0, and -1 also covers any exception, such as unparsable
            // JSON.
            return isInstallApplication(mActivity, packageName);
        } catch (Exception e) {
            Log.e(TAG, "isInstallApplication:" + e.getMessage());
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 打开指定包名的APP
     * @param packageName 包名
     */
    @JavascriptInterface
    public void openApp(String packageName) {
        // Takes a bare package name, not JSON like the other bridge methods; null means the
        // package has no launchable entry.
        Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            Log.e(TAG, "not exists");
            return;
        }
        intent.putExtra("type", 1);
        mActivity.startActivity(intent);
    }

    /**
     * 判断application是否存在
     * @param packageName 包名
     * @return 0:不存在; 1:存在; -1:异常
     */
    public static int isInstallApplication(Context context, String packageName) {
        // Flag 0 asks for basic package data only, and the list is scanned in order, comparing
        // names exactly.
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        // An empty list is reported as -1, not 0.
        if(packageInfos.size() == 0) {
            return -1;
        }
        for( int i = 0; i < packageInfos.size(); i++ ){
            String pName = packageInfos.get(i).packageName;
            if( pName.equals( packageName ) ) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * 获取sdk版本
     * @return sdk版本号
     */
    @JavascriptInterface
    public String getSdkVersion() {
        return "V1.0.2";
    }
}
