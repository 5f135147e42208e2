/*
 * Wraps a URL string made through HttpUrl.Builder; toString returns that string exactly as given,
 * because neither class parses, checks or encodes it.
 */
package com.talvavia.rhsdk.real.http;

public final class HttpUrl {
    private final String url;

    private HttpUrl(Builder builder) {
        this.url = builder.url;
    }

    @Override
    public String toString() {
        return url;
    }

    public static class Builder {
        private final String url;

        public Builder(String url) {
            this.url = url;
        }

        public HttpUrl build() {
            return new HttpUrl(this);
        }
    }
}
