/*
 * A game's order to be paid. Chained setters return this. ServerApi.getPayParams sends order,
 * token, productName, price, ext, paySign and attach as form fields of those names, through the
 * subclass PayOrderParams.
 */
package com.talvavia.rhsdk.entity;

/**
 * An order the game asks the SDK to pay; price is the amount as text.
 */
public class PayParams {
    /**
     * The game's own order identifier, posted as the "order" field.
     */
    private String order;
    private String token;
    private String productName;
    /**
     * Kept as text and posted without conversion, so a value such as "6.00" reaches the server
     * exactly as written.
     */
    private String price;
    private String ext;
    /**
     * Posted unchanged as "paySign"; nothing in the SDK computes or checks it.
     */
    private String paySign;
    /**
     * Posted as "attach"; the SDK reads nothing in it.
     */
    private String attach;
    private String iapId;
    private int virtualAmount;

    public String getOrder() {
        return order;
    }

    public PayParams setOrder(String order) {
        this.order = order;
        return this;
    }

    public String getToken() {
        return token;
    }

    public PayParams setToken(String token) {
        this.token = token;
        return this;
    }

    public String getProductName() {
        return productName;
    }

    public PayParams setProductName(String productName) {
        this.productName = productName;
        return this;
    }

    public String getPrice() {
        return price;
    }

    public PayParams setPrice(String price) {
        this.price = price;
        return this;
    }

    public String getExt() {
        return ext;
    }

    public PayParams setExt(String ext) {
        this.ext = ext;
        return this;
    }

    public String getPaySign() {
        return paySign;
    }

    public PayParams setPaySign(String paySign) {
        this.paySign = paySign;
        return this;
    }

    public String getAttach() {
        return attach;
    }

    public PayParams setAttach(String attach) {
        this.attach = attach;
        return this;
    }

    public String getIapId() {
        return iapId;
    }

    public int getVirtualAmount() {
        return virtualAmount;
    }
}
