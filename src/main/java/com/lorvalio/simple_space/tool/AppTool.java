/*
 * Reads this app's own versionCode and versionName from the PackageManager through one shared
 * lookup that turns a missing package into null. Callers then get 0 or an empty string instead of
 * an exception.
 */
package com.lorvalio.simple_space.tool;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 工具类：应用信息（清单文件中的版本号和版本名）
 */
public class AppTool {

    /**
     * 获取版本号 versionCode
     */
    public static int getVersionNumber(Context context){
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo == null ? 0 : packageInfo.versionCode;
    }

    /**
     * 获取版本名 versionName
     */
    public static String getVersionName(Context context){
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo == null ? "" : packageInfo.versionName;
    }

    private static PackageInfo getPackageInfo(Context context){
        try {
            // Flag 0 asks only for the basic package info, which already holds both version
            // fields.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
