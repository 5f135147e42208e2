/*
 * Holds everything needed for one HTTP call: URL, method, headers, body and two timeouts. A
 * Builder starts as a POST with an empty header map, is adjusted with chained setters, and build
 * copies its fields into a new Request.
 */
package com.talvavia.rhsdk.real.http.request;

import com.talvavia.rhsdk.real.http.HttpUrl;
import com.talvavia.rhsdk.real.http.common.HttpMethod;

import java.util.HashMap;
import java.util.Map;

import com.talvavia.rhsdk.real.utils.StringUtil;

public class Request {

    final HttpUrl url;
    final HttpMethod method;
    final Map<String, String> headers;
    final BaseRequest body;
    
    /**
     * These defaults match the builder's and are always overwritten by the constructor.
     */
    private int connectTimeout = 60000;  //连接超时
    private int readTimeout = 10000;  //响应超时


    public HttpUrl getUrl() {
        return this.url;
    }

    public HttpMethod getMethod() {
        return this.method;
    }

    public Map<String, String> getHeaders() {
        return this.headers;
    }

    public BaseRequest getBody() {
        return this.body;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }


    /**
     * Copies the builder's fields; the headers map is shared by reference, so headers changed on
     * the builder after build also show up in every Request it built.
     */
    private Request(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.headers = builder.headers;
        this.body = builder.body;

        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
    }

    public static class Builder {
        HttpUrl url;
        HttpMethod method;
        BaseRequest body;
        
        int connectTimeout = 60000;  //连接超时
        int readTimeout = 10000;  //响应超时

        Map<String, String> headers;

        /**
         * The method stays POST until get, head, put, delete or patch is called, and the last such
         * call wins.
         */
        public Builder(String url) {
            this.url = new HttpUrl.Builder(url).build();
            this.method = HttpMethod.POST;
            this.headers = new HashMap<>();
        }

        public Builder get() {
            this.method = HttpMethod.GET;
            return this;
        }

        /**
         * Timeout values are stored exactly as given, with no range check.
         */
        public Builder connectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder body(BaseRequest body) {
            this.body = body;
            return this;
        }

        public Builder removeHeader(String key) {
            headers.remove(key);
            return this;
        }

        /**
         * Keys that StringUtil.isEmpty rejects are ignored, and a repeated key replaces its
         * earlier value.
         */
        public Builder header(String key, String value) {
            if (!StringUtil.isEmpty(key)) {
                headers.put(key, value);
            }
            return this;
        }

        public Builder head() {
            this.method = HttpMethod.HEAD;
            return this;
        }

        public Builder readTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Builder post() {
            this.method = HttpMethod.POST;
            return this;
        }

        public Builder delete() {
            this.method = HttpMethod.DELETE;
            return this;
        }

        public Builder put() {
            this.method = HttpMethod.PUT;
            return this;
        }

        public Builder patch() {
            this.method = HttpMethod.PATCH;
            return this;
        }

        /**
         * May be called more than once; each resulting Request shares this builder's header map.
         */
        public Request build() {
            return new Request(this);
        }
    }
}
