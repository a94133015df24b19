/*
 * Holder-class singleton whose one check is whether a user object is saved in Hawk under the key
 * "user". Hawk must already be initialised, which the application's onCreate does.
 */
package com.lorvalio.simple_space.tool;

import com.orhanobut.hawk.Hawk;

/**
 * 工具类：Hawk 本地存储
 */
public class HawkTool {

    private HawkTool(){}

    /**
     * 获取实例
     */
    public static HawkTool getInstance(){
        return HawkToolInstance.instance;
    }

    private static class HawkToolInstance{
        /**
         * Created when HawkToolInstance is first loaded, on the first getInstance call; class
         * initialisation ensures one instance even with concurrent callers.
         */
        private static final HawkTool instance=new HawkTool();
    }

    /**
     * 是否已登录（本地存有用户）
     */
    public boolean isLogin(){
        return Hawk.get("user", null) != null;
    }
}
