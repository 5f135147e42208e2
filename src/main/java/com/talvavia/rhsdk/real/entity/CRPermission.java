/*
 * Pairs a permission name, fixed at construction, with a state code and description, both of which
 * chain. code starts at 0, so a permission whose code was never set counts as granted in
 * isGrantAllPermission.
 */
package com.talvavia.rhsdk.real.entity;

/**
 * A permission with its state: code 0 granted, 1 denied, 2 error, 4 to be asked.
 */
public class CRPermission {
    private final String permission;
    /**
     * Not final, so a permission's state can change after a request is answered.
     */
    private int code;
    private String describe;

    public CRPermission(String permission) {
        this.permission = permission;
    }

    public String getPermission() {
        return permission;
    }

    public int getCode() {
        return code;
    }

    public CRPermission setCode(int code) {
        this.code = code;
        return this;
    }

    public String getDescribe() {
        return describe;
    }

    public CRPermission setDescribe(String describe) {
        this.describe = describe;
        return this;
    }

    @Override
    public String toString() {
        return "CRPermission{" +
                "permission='" + permission + '\'' +
                ", code=" + code +
                ", describe='" + describe + '\'' +
                '}';
    }
}
