/*
 * A stateless helper around ConnectivityManager; the binding it sets holds for the whole process
 * until the next call replaces it, so every later request on any thread uses that network.
 */
package com.teltenex.gardepro.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

/**
 * 网络切换：相机 WIFI 没有外网，请求相机前绑定到设备 WIFI，请求云端前绑定到蜂窝网络
 */
public class HttpUtils {

    /**
     * 把整个进程的网络请求绑定到 network；null 时恢复系统默认网络
     */
    public static void switchNetwork(Context context, Network network) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.bindProcessToNetwork(network);
    }
}
