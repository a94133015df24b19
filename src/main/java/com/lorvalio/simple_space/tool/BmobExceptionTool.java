/*
 * Reports a Bmob SDK error by logging it under the tag "Bmob" and showing a toast. Error code 9016
 * gets a fixed "no network" message, and any other code shows the exception text. A null context
 * or null exception returns at once with no log and no toast.
 */
package com.lorvalio.simple_space.tool;

import android.content.Context;
import android.util.Log;

import cn.bmob.v3.exception.BmobException;

/**
 * Bmob Exception Tool
 * 用于Bmob错误显示
 */
public class BmobExceptionTool {

    /**
     * 显示Bmob错误信息
     */
    public static void showMessage(Context context, BmobException e){
        if (context==null)
            return;
        if (e==null)
            return;

        Log.e("Bmob",e.toString());
        if (9016==e.getErrorCode()){
            ToastTool.getInstance().show(context,"网络未连接");
        }else {
            ToastTool.getInstance().show(context,e.toString());
        }
    }
}
