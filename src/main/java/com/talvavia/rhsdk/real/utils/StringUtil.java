/*
 * True for null or zero-length text; text of only spaces counts as not empty.
 */
package com.talvavia.rhsdk.real.utils;

public final class StringUtil {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
