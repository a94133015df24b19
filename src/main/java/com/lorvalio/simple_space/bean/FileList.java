/*
 * Describes one file attached to a record: a type code, the address it is loaded from, and a
 * separate address used to delete it. Only getters and setters; Serializable so it can travel
 * inside a serialized DataList.
 */
package com.lorvalio.simple_space.bean;

import java.io.Serializable;

/**
 * 记录中的一个文件（图片）
 */
public class FileList implements Serializable {
    private int fileType;   //文件类型（1：图片）
    /**
     * The adapters load this with Picasso and show nothing when it is null or empty.
     */
    private String pictureUrl;  //图片地址
    private String deletePictureUrl;    //图片删除地址

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getDeletePictureUrl() {
        return deletePictureUrl;
    }

    public void setDeletePictureUrl(String deletePictureUrl) {
        this.deletePictureUrl = deletePictureUrl;
    }
}
