/*
 * Base for request bodies: subclasses supply the media type through getBody and the serialized
 * payload through toBytes, while the shared encoding field sets how characters become bytes.
 */
package com.talvavia.rhsdk.real.http.request;

import com.talvavia.rhsdk.real.http.MediaType;
import com.talvavia.rhsdk.real.utils.StringUtil;

public abstract class BaseRequest {

    protected MediaType body;

    public abstract MediaType getBody();

    public final String tag = BaseRequest.class.getSimpleName();
    public final String charset = "utf-8";
    public final MediaType contentType = MediaType.parse("application/x-www-form-urlencoded;charset=utf-8");
    public String encoding = "utf-8";

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public abstract byte[] toBytes();

    /**
     * Falls back to utf-8 whenever StringUtil.isEmpty reports the stored encoding as empty.
     */
    public String getEncoding() {
        return StringUtil.isEmpty(encoding) ? "utf-8" : encoding;
    }
}
