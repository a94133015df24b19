/*
 * Describes a user as a Bmob object: phone number, password, the version number at registration,
 * the uid and token sent with picture uploads, and the user's records as a list of DataList.
 * PictureTool reads uid and token from the copy stored in Hawk under "user", and HawkTool treats
 * the presence of that copy as being logged in.
 */
package com.lorvalio.simple_space.bean;

import java.util.List;

import cn.bmob.v3.BmobObject;

/**
 * 用户
 */
public class User extends BmobObject {
    private String phone_number;    //手机号码
    private String password;        //密码
    private String version_number;  //注册时的版本号
    private String uid;     //图库UID
    private String token;   //图库Token
    private List<DataList> list;    //记录

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getVersion_number() {
        return version_number;
    }

    public void setVersion_number(String version_number) {
        this.version_number = version_number;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public List<DataList> getList() {
        return list;
    }

    public void setList(List<DataList> list) {
        this.list = list;
    }
}
