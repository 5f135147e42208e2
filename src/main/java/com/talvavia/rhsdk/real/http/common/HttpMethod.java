/*
 * Names the six request methods an HTTP call can use.
 */
package com.talvavia.rhsdk.real.http.common;

public enum HttpMethod {
    GET, POST, HEAD, DELETE, PUT, PATCH
}
