package cn.bmob.v3;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import cn.bmob.v3.exception.BmobException;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bmob 云端的替身（为本项目编写）：进程内的表存储
 */
class BmobStore {

    static final Gson GSON = new Gson();

    //表名 -> (objectId -> 行)
    private static final Map<String, LinkedHashMap<String, JsonObject>> TABLES = new HashMap<>();

    /**
     * These tables are static in-process maps, while the real SDK keeps data in the Bmob cloud.
     */
    static synchronized LinkedHashMap<String, JsonObject> table(String name) {
        LinkedHashMap<String, JsonObject> table = TABLES.get(name);
        if (table == null) {
            table = new LinkedHashMap<>();
            TABLES.put(name, table);
        }
        return table;
    }

    /**
     * 无网络时返回 9016 错误，否则返回 null
     */
    static BmobException networkError() {
        Context context = Bmob.context;
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return new BmobException(9016, "The network is not available,please check your network!");
        }
        return null;
    }

    /**
     * 稍后在主线程回调
     */
    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
