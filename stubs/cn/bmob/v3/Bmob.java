package cn.bmob.v3;

import android.content.Context;

/**
 * Bmob SDK 的替身（为本项目编写）：只保存应用 Context，用于网络检查
 */
public class Bmob {

    static Context context;

    /**
     * The app key is ignored in this stub. The real SDK uses it to connect the app to its Bmob
     * cloud data, while here only the application Context is kept for network checks.
     */
    public static void initialize(Context context, String appKey) {
        Bmob.context = context.getApplicationContext();
    }
}
