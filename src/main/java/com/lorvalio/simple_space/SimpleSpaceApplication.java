/*
 * Splits startup in two: onCreate only prepares Hawk local storage, which must be ready before any
 * screen reads it, while the static init starts the Bmob, Bugly and Umeng SDKs and is meant to be
 * called once the user has accepted the agreement.
 */
package com.lorvalio.simple_space;

import android.app.Application;
import android.content.Context;

import cn.bmob.v3.Bmob;

import com.orhanobut.hawk.Hawk;
import com.tencent.bugly.Bugly;
import com.umeng.analytics.MobclickAgent;

/**
 * 应用入口
 */
public class SimpleSpaceApplication extends Application {

    private static final String BMOB_APPLICATION_ID = "bmob_application_id";   //Bmob应用ID
    private static final String BUGLY_APP_ID = "bugly_app_id";     //Bugly应用ID
    private static final String UMENG_APP_KEY = "umeng_app_key";   //友盟AppKey
    private static final String CHANNEL = "simple_space";          //渠道

    @Override
    public void onCreate() {
        super.onCreate();
        //本地存储（欢迎界面在用户同意协议前就要读取）
        Hawk.init(this).build();
    }

    /**
     * 用户同意协议后初始化各个SDK
     */
    public static void init(Context context) {
        // The SDKs are given the application context, which lives as long as the process, rather
        // than whatever Activity the caller passed in.
        Context applicationContext = context.getApplicationContext();
        Bmob.initialize(applicationContext, BMOB_APPLICATION_ID);
        Bugly.init(applicationContext, BUGLY_APP_ID, false);
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(applicationContext, UMENG_APP_KEY, CHANNEL));
    }
}
