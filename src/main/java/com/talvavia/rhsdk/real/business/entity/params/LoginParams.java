/*
 * The fields ServerApi.login posts as form fields of the same names, after appId and channelId.
 * Setters chain by returning this.
 */
package com.talvavia.rhsdk.real.business.entity.params;

/**
 * The channel account sent to the server for login; ext carries the channel's session.
 */
public class LoginParams {
    /**
     * The channel's account id, sent as "uid".
     */
    private String uid;
    private String ext;
    private String userName;
    /**
     * Posted as "pf" without any change.
     */
    private String pf;
    private String nickName;
    /**
     * Null fields are handed to FormRequest.putString as they are.
     */
    private String avatar;

    public String getUid() {
        return uid;
    }

    public LoginParams setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public String getExt() {
        return ext;
    }

    public LoginParams setExt(String ext) {
        this.ext = ext;
        return this;
    }

    public String getUserName() {
        return userName;
    }

    public LoginParams setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public String getPf() {
        return pf;
    }

    public LoginParams setPf(String pf) {
        this.pf = pf;
        return this;
    }

    public String getNickName() {
        return nickName;
    }

    public LoginParams setNickName(String nickName) {
        this.nickName = nickName;
        return this;
    }

    public String getAvatar() {
        return avatar;
    }

    public LoginParams setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }
}
