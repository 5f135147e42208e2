/*
 * Opens a connection for a Request and applies its method, timeouts and headers. It writes the
 * body, if any, and requires HTTP 200. It then reads the whole reply as UTF-8 text. Every failure
 * surfaces as an IOException or another exception, which ServerApi catches.
 */
package com.talvavia.rhsdk.real.http;

import com.talvavia.rhsdk.real.http.request.BaseRequest;
import com.talvavia.rhsdk.real.http.request.Request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Sends a Request and gives back the answer's text. Blocks: call it off the main thread.
 */
public final class HttpClient {

    public static String execute(Request request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl().toString()).openConnection();
        try {
            // The method enum's name is used as the HTTP verb, for example POST.
            connection.setRequestMethod(request.getMethod().name());
            connection.setConnectTimeout(request.getConnectTimeout());
            connection.setReadTimeout(request.getReadTimeout());
            // Headers are applied before the body is written, since a connection takes no request
            // headers once output has started.
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            BaseRequest body = request.getBody();
            if (body != null) {
                connection.setRequestProperty("Content-Type", body.getBody().toString());
                // Output must be enabled before getOutputStream, or the body cannot be sent.
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.toBytes());
                out.close();
            }
            int code = connection.getResponseCode();
            // Anything but 200, including other 2xx codes, throws; ServerApi turns that into a
            // failed ApiResponse.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            // Reads in 4096-byte chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                answer.write(buffer, 0, n);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the reply declares.
            return answer.toString("utf-8");
        } finally {
            // Runs after both success and failure, so the connection is always released.
            connection.disconnect();
        }
    }
}
