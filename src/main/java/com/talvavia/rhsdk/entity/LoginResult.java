/*
 * Adds seven account fields to BaseResult's status, code and message. Every setter returns this,
 * so a result can be filled in one chain. copy duplicates all ten values into a fresh object, so
 * changing one object leaves the other as it was.
 */
package com.talvavia.rhsdk.entity;

/**
 * The account a login gives: the channel's uid and names, and the token, timestamp and sign the
 * SDK's server made for it.
 */
public class LoginResult extends BaseResult<LoginResult> {
    private String uid;
    private String userName;
    private String nickName;
    private String avatar;
    private String token;
    /**
     * Stays 0 until set; LoginResult0 fills it from the server's "timestamp" number.
     */
    private long timestamp;
    private String sign;

    public String getUid() {
        return uid;
    }

    public LoginResult setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public String getUserName() {
        return userName;
    }

    public LoginResult setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public String getNickName() {
        return nickName;
    }

    public LoginResult setNickName(String nickName) {
        this.nickName = nickName;
        return this;
    }

    public String getAvatar() {
        return avatar;
    }

    public LoginResult setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    public String getToken() {
        return token;
    }

    public LoginResult setToken(String token) {
        this.token = token;
        return this;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public LoginResult setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public String getSign() {
        return sign;
    }

    public LoginResult setSign(String sign) {
        this.sign = sign;
        return this;
    }

    /**
     * Always builds a plain LoginResult, even when called on a subclass such as LoginResult0. The
     * strings are shared, which is harmless since Java strings cannot change.
     */
    public LoginResult copy() {
        // The inherited setters return LoginResult here because T is LoginResult, which is why
        // setUid can follow setErrorMsg in the chain.
        return new LoginResult().setStatus(getStatus()).setCode(getCode()).setErrorMsg(getErrorMsg())
                .setUid(uid).setUserName(userName).setNickName(nickName).setAvatar(avatar)
                .setToken(token).setTimestamp(timestamp).setSign(sign);
    }

    @Override
    public String toString() {
        // Reads the base fields through getters because they are private to BaseResult.
        return "LoginResult{" +
                "status=" + getStatus() +
                ", code=" + getCode() +
                ", errorMsg='" + getErrorMsg() + '\'' +
                ", uid='" + uid + '\'' +
                ", userName='" + userName + '\'' +
                ", nickName='" + nickName + '\'' +
                ", avatar='" + avatar + '\'' +
                ", token='" + token + '\'' +
                ", timestamp=" + timestamp +
                ", sign='" + sign + '\'' +
                '}';
    }
}
