/*
 * Collects key-value parameters and turns them into a URL-encoded form body. The typed put methods
 * fill one map, and toBytes walks that map, percent-encoding each key and value with the current
 * encoding and joining the pairs with ampersands.
 */
package com.talvavia.rhsdk.real.http.request;

import com.talvavia.rhsdk.utils.LogHelper;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.talvavia.rhsdk.real.utils.StringUtil;
import com.talvavia.rhsdk.real.http.MediaType;

public class FormRequest extends BaseRequest {

    private Map<String, Object> params = new HashMap<>();

    {
        // Instance initializer: every form request reports the form-urlencoded content type as its
        // body media type.
        body = contentType;
    }

    /**
     * Keys that StringUtil.isEmpty rejects are silently dropped, and a repeated key overwrites its
     * earlier value; each put returns this for chaining.
     */
    public FormRequest putInt(String key, int value) {
        if (!StringUtil.isEmpty(key)) {
            params.put(key, value);
        }
        return this;
    }

    public FormRequest putLong(String key, long value) {
        if (!StringUtil.isEmpty(key)) {
            params.put(key, value);
        }
        return this;
    }

    public FormRequest putString(String key, String value) {
        if (!StringUtil.isEmpty(key)) {
            params.put(key, value);
        }
        return this;
    }

    @Override
    public MediaType getBody() {
        return body;
    }

    public Map<String, Object> getParams() {

        return params;
    }

    @Override
    public byte[] toBytes() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        try {
            Iterator<Map.Entry<String, Object>> iterator = getParams().entrySet().iterator();
            boolean first = true;
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();

                // Values go through String.valueOf, so a null string becomes the text null.
                // Example: a=1 and b="x y" give a=1&b=x+y, though pair order follows HashMap
                // iteration, not insertion.
                String pair = URLEncoder.encode(entry.getKey(), encoding) + "=" + URLEncoder.encode(String.valueOf(entry.getValue()), encoding);
                if (first) {
                    outputStream.write(pair.getBytes(encoding));
                } else {
                    outputStream.write(("&" + pair).getBytes(encoding));
                }
                LogHelper.e(tag, entry.getKey() + " : " + entry.getValue());
                first = false;
            }
        } catch (Exception e) {
            // Any encoding failure stops the loop, and the bytes written up to that point are
            // still returned.
            e.printStackTrace();
        }

        return outputStream.toByteArray();
    }
}
