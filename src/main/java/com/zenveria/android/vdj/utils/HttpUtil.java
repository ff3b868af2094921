/*
 * Sends HTTP requests with HttpURLConnection. postUrl URL-encodes a map into a form body and hands
 * it to request(), which sends a POST, or a GET when the body is null. read() then drains the
 * response into a byte array. Every failure, whether a network exception or a status other than
 * 200, ends in null rather than an exception, so callers need only a null check.
 */
package com.zenveria.android.vdj.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 表单POST请求
 */
public class HttpUtil {

    private static final String tag = "HttpUtil";
    /**
     * Used for both the connect timeout and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT = 15000;

    /**
     * 以UTF-8表单POST参数，返回响应内容；网络出错返回null
     */
    public static String postUrl(Context context, String url, Map<String, String> params) {
        try {
            StringBuilder body = new StringBuilder();
            // Every value must be non-null because URLEncoder.encode is called on each one;
            // Http.post filters nulls out first. For example, a map of a to "1 2" and b to "x"
            // becomes a=1+2&b=x, in the map's iteration order.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            mLog.d(tag, url + "?" + body);
            byte[] data = request(url, body.toString().getBytes("UTF-8"));
            String result = data == null ? null : new String(data, "UTF-8");
            mLog.d(tag, String.valueOf(result));
            return result;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * body为null时GET，否则以表单POST；返回响应的字节，网络出错返回null
     */
    static byte[] request(String url, byte[] body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Without a body, the connection keeps its default GET method and nothing is written.
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            // Only 200 counts as success. Any other code, including other 2xx codes, is logged and
            // returns null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                mLog.e(tag, url + " : " + conn.getResponseCode());
                return null;
            }
            return read(conn.getInputStream());
        } catch (IOException e) {
            mLog.e(tag, url + " : " + e);
            return null;
        } finally {
            // disconnect runs on every path, including the early null returns.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        in.close();
        return bos.toByteArray();
    }
}
