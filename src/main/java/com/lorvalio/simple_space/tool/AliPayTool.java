/*
 * Opens the Alipay app for a donation. It first asks PackageManager whether the Alipay package is
 * installed. If it is, a thank-you toast appears and an intent URI is launched. If not, only a
 * "not installed" toast appears.
 */
package com.lorvalio.simple_space.tool;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 工具类:支付宝
 */
public class AliPayTool {
    /**
     * 打赏
     */
    public static void donate(Context context){
        // The install check comes first, so startActivity is never tried when no Alipay package
        // exists.
        boolean hasInstalledAlipayClient=hasInstalledAlipayClient(context);
        //已安装支付宝
        if (hasInstalledAlipayClient){
            //Toast提示
            ToastTool.getInstance().show(context,"感谢您的捐赠  ٩(๑❛ᴗ❛๑)۶  ");
            //转账参数
            String url="intent://platformapi/startapp?saId=10000007&" +
                    "clientVersion=3.7.0.0718&qrcode=https%3A%2F%2Fqr.alipay.com%2Fexampleqrcode%3F_s" +
                    "%3Dweb-other&_t=1472443966571#Intent;" +
                    "scheme=alipayqr;package=com.eg.android.AlipayGphone;end";
            //启动Activity
            try {
                context.startActivity(Intent.parseUri(url, Intent.URI_INTENT_SCHEME));
            }catch (Exception e){
                ToastTool.getInstance().show(context,"出错了");
            }
        }
        //未安装支付宝
        else{
            ToastTool.getInstance().show(context,"您未安装支付宝  (>ω･* )ﾉ  ");
        }
    }

    /**
     * 判断是否已安装支付宝
     */
    private static boolean hasInstalledAlipayClient(Context context) {
        // info stays null only when getPackageInfo throws NameNotFoundException, so the method
        // returns false exactly when that package is absent.
        PackageInfo info = null;
        String ALIPAY_PACKAGE_NAME="com.eg.android.AlipayGphone";
        try {
            PackageManager pm = context.getPackageManager();
            info = pm.getPackageInfo(ALIPAY_PACKAGE_NAME, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return info != null;
    }
}
