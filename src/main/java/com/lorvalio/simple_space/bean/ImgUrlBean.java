/*
 * Read-only holder of a picture address and its delete address, with getters only.
 */
package com.lorvalio.simple_space.bean;

/**
 * 图床上传成功后返回的data
 */
public class ImgUrlBean {
    private String url;     //图片地址
    private String delete;  //删除地址

    public String getUrl() {
        return url;
    }

    public String getDelete() {
        return delete;
    }
}
