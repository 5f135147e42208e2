/*
 * Holds the state every result shares and lets each subclass chain setters without casts. Each
 * setter stores its value and returns the object typed as the subclass, so that a chain such as
 * new PayResult().setFail().setErrorMsg(m) stays a PayResult throughout.
 */
package com.talvavia.rhsdk.entity;

/**
 * Status, code and message shared by every SDK result. Setters chain and return the concrete type.
 */
public abstract class BaseResult<T extends BaseResult<T>> {

    public enum Status {
        /**
         * Each status carries a short Chinese label, available through getRemark.
         */
        UNINIT("未初始化"),
        SECCUSS("成功"),
        FAIL("失败"),
        CANCEL("取消"),
        NONE("无");

        private final String remark;

        Status(String remark) {
            this.remark = remark;
        }

        public String getRemark() {
            return remark;
        }
    }

    /**
     * A fresh result is NONE, so isSeccuss is false until a status is set.
     */
    private Status status = Status.NONE;
    /**
     * Left at 0 unless set. The SDK does not define the meaning of code values here.
     */
    private int code;
    private String errorMsg;

    @SuppressWarnings("unchecked")
    private T self() {
        // The cast is unchecked, but it holds when every subclass passes itself as T, as
        // ExitResult extends BaseResult<ExitResult> does.
        return (T) this;
    }

    public Status getStatus() {
        return status;
    }

    public T setStatus(Status status) {
        this.status = status;
        return self();
    }

    public int getCode() {
        return code;
    }

    public T setCode(int code) {
        this.code = code;
        return self();
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public T setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
        return self();
    }

    public boolean isSeccuss() {
        return status == Status.SECCUSS;
    }

    public T setSeccuss() {
        return setStatus(Status.SECCUSS);
    }

    public T setFail() {
        return setStatus(Status.FAIL);
    }

    /**
     * Marks the result as cancelled by the player.
     */
    public T setChannel() {
        return setStatus(Status.CANCEL);
    }

    @Override
    public String toString() {
        // Uses the runtime class name, so a PayResult prints as "PayResult{status=FAIL, code=0,
        // errorMsg='null'}".
        return getClass().getSimpleName() + "{" +
                "status=" + status +
                ", code=" + code +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }
}
