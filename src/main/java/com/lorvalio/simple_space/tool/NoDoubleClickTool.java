/*
 * Debounces clicks across the whole app with one static timestamp, so an accepted tap on any
 * button blocks a tap on another for 500 ms.
 */
package com.lorvalio.simple_space.tool;

import android.os.SystemClock;

/**
 * 工具类：防止重复点击
 */
public class NoDoubleClickTool {

    //两次点击的最小间隔（ms）
    private static final int MIN_CLICK_DELAY_TIME = 500;

    private static long lastClickTime;

    /**
     * 距上次点击不足500ms时返回true
     */
    public static boolean isFastDoubleClick(){
        // elapsedRealtime keeps counting through sleep and is not changed by setting the wall
        // clock.
        long time = SystemClock.elapsedRealtime();
        if (time - lastClickTime < MIN_CLICK_DELAY_TIME){
            return true;
        }
        // A rejected click does not move lastClickTime; e.g. taps at 0, 300 and 600 ms: 300 is
        // blocked, 600 is accepted.
        lastClickTime = time;
        return false;
    }
}
