/*
 * Asks the ConnectivityManager whether one network type, Wi-Fi or mobile data, is currently
 * connected. Both public checks go through isConnect, which returns false when the system has no
 * info for that type.
 */
package com.lorvalio.simple_space.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 工具类：网络状态
 */
public class NetWorkTool {

    /**
     * WiFi是否已连接
     */
    public static boolean isWifiConnect(Context context){
        return isConnect(context, ConnectivityManager.TYPE_WIFI);
    }

    /**
     * 移动数据是否已连接
     */
    public static boolean isShuJuConnect(Context context){
        return isConnect(context, ConnectivityManager.TYPE_MOBILE);
    }

    private static boolean isConnect(Context context, int type){
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The info is null on devices without that network type, which counts as not connected.
        NetworkInfo networkInfo = manager.getNetworkInfo(type);
        return networkInfo != null && networkInfo.isConnected();
    }
}
