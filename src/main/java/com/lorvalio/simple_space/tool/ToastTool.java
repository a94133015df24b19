/*
 * Holder-class singleton with one method that shows a short Toast built from the application
 * context of whatever context is passed in.
 */
package com.lorvalio.simple_space.tool;

import android.content.Context;
import android.widget.Toast;

/**
 * 工具类：Toast 提示
 */
public class ToastTool {

    private ToastTool(){}

    /**
     * 获取实例
     */
    public static ToastTool getInstance(){
        return ToastToolInstance.instance;
    }

    private static class ToastToolInstance{
        private static final ToastTool instance=new ToastTool();
    }

    /**
     * 显示提示
     */
    public void show(Context context, String message){
        // Toast.makeText needs a thread with a Looper, normally the main thread, and HttpTool
        // callbacks arrive on a background thread.
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}
