/*
 * Read-only holder for configuration values: version number, forced-update flag, update text,
 * download and share addresses, a notice, and gallery description and address. Only getters are
 * declared, so the class itself never assigns any field, and each getter returns its field
 * unchanged.
 */
package com.lorvalio.simple_space.bean;

/**
 * Gitee上的配置文件
 */
public class GiteeConfigure {
    /**
     * If a field is never filled, the getter returns the default: 0 for the int, false for the
     * boolean and null for every String.
     */
    private int version_number; //版本号
    private boolean force_update;   //是否是强制更新
    private String update_content;  //更新内容
    private String app_download_url;    //应用下载地址
    private String share_app;   //分享应用地址
    private String notice;      //公告
    private String gallery_configure_desc;  //图册配置说明
    private String imgurl_url;  //图册url


    public int getVersion_number() {
        return version_number;
    }

    public boolean isForce_update() {
        return force_update;
    }

    public String getUpdate_content() {
        return update_content;
    }

    public String getApp_download_url() {
        return app_download_url;
    }

    public String getShare_app() {
        return share_app;
    }

    public String getNotice() {
        return notice;
    }

    public String getGallery_configure_desc() {
        return gallery_configure_desc;
    }

    public String getImgurl_url() {
        return imgurl_url;
    }
}
