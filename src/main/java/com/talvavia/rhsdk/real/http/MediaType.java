/*
 * Holds a content-type string; parse only trims surrounding whitespace and checks no syntax, and a
 * null value throws NullPointerException from trim.
 */
package com.talvavia.rhsdk.real.http;

/**
 * A content type such as "application/x-www-form-urlencoded;charset=utf-8".
 */
public final class MediaType {
    private final String value;

    private MediaType(String value) {
        this.value = value;
    }

    public static MediaType parse(String value) {
        return new MediaType(value.trim());
    }

    @Override
    public String toString() {
        return value;
    }
}
