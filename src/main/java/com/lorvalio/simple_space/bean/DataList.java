/*
 * Holds one record as plain fields with getters and setters: a title, a description, a date and a
 * time kept as strings, and its list of FileList pictures. It is Serializable, so FileList must
 * stay Serializable too for a whole record to serialize.
 */
package com.lorvalio.simple_space.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 一条记录
 */
public class DataList implements Serializable {
    private String title;   //标题
    private String desc;    //描述
    private String date;    //日期
    private String time;    //时间
    /**
     * Starts as null until set; the main list's picture grid treats null as no pictures.
     */
    private List<FileList> fileList;    //图片

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<FileList> getFileList() {
        return fileList;
    }

    public void setFileList(List<FileList> fileList) {
        this.fileList = fileList;
    }
}
