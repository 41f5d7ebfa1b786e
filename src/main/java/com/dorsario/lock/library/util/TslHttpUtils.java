/*
 * Each instance is fixed to one endpoint URL when it is built and can post any number of times.
 * post merges the token into a copy of the parameters and encodes them into a UTF-8 form body. It
 * sends that body with a fixed length and reads the whole response as UTF-8 text. The connection
 * is disconnected on every path, including errors.
 */
package com.dorsario.lock.library.util;

import android.content.Context;

import com.dorsario.lock.library.UserInfoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 门锁后台接口：以表单（application/x-www-form-urlencoded）POST 到 BASE_URL + 相对路径，返回响应正文。
 * 参数中没有 token 时带上当前登录的 token（UserInfoUtils），后台据此区分用户。HTTP 状态不是 2xx 时抛 IOException。
 */
public class TslHttpUtils {

    public static final String BASE_URL = "http://www.sample-host.example/lock-api/";

    private static final int TIMEOUT = 15 * 1000;

    private final String url;

    public TslHttpUtils(String relativePath) {
        // Plain concatenation: BASE_URL already ends with a slash, so a relativePath that starts
        // with one gives a double slash.
        this.url = BASE_URL + relativePath;
    }

    public String post(Context context, Map<String, String> params) throws IOException {
        // Copying keeps the caller's order and leaves the caller's map unchanged when the token is
        // added.
        Map<String, String> fields = new LinkedHashMap<>(params);
        String token = UserInfoUtils.getToken(context);
        // A token the caller passes wins; with no stored token the field is left out.
        if (!fields.containsKey("token") && token != null) {
            fields.put("token", token);
        }
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            // A null value drops the whole pair, key included.
            if (entry.getValue() == null) {
                continue;
            }
            if (form.length() > 0) {
                form.append('&');
            }
            // URLEncoder turns spaces into '+', as form decoding expects; {"a": "x y"} plus a
            // stored token becomes "a=x+y&token=…".
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        byte[] body = form.toString().getBytes("UTF-8");

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Sends a Content-Length of exactly body.length instead of chunking; the bytes written
            // must match it.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }

            int code = connection.getResponseCode();
            // The error body is not read; only the status code reaches the caller, in the
            // exception message.
            if (code < 200 || code >= 300) {
                throw new IOException("POST " + url + " failed: HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] bytes = new byte[4096];
                int n;
                while ((n = in.read(bytes)) != -1) {
                    buffer.write(bytes, 0, n);
                }
                // The body is decoded as UTF-8 whatever charset the server declares.
                return buffer.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
