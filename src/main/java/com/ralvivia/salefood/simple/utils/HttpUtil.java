/*
 * Two independent helpers with no shared state. One splits the query part of a scanned address
 * into name/value pairs. The other posts a UTF-8 JSON body over HttpURLConnection and returns the
 * reply body as text, opening and disconnecting its own connection on each call.
 */
package com.ralvivia.salefood.simple.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 解析扫码得到的网址；向微信接口 POST JSON。
 */
public class HttpUtil {

    /**
     * 网址解析结果
     */
    public static class UrlEntity {
        /**
         * 问号后的参数，如 "...?b=12&a=1&c=3" 得 {b=12, a=1, c=3}；没有参数时为 null
         */
        public Map<String, String> params;
    }

    /**
     * 解析网址的参数部分（"?" 之后，以 "&" 分隔的 name=value；"#" 之后不算）。
     * 值不做解码；没有 "=" 的项值为 ""。text 为 null 或没有参数时 params 为 null。
     */
    public static UrlEntity parseUrl(String text) {
        // params stays null on every early return below, so callers must check it before reading.
        UrlEntity entity = new UrlEntity();
        if (text == null) {
            return entity;
        }
        text = text.trim();
        int index = text.indexOf('?');
        if (index < 0) {
            return entity;
        }
        String query = text.substring(index + 1);
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        if (query.equals("")) {
            return entity;
        }
        entity.params = new HashMap<String, String>();
        // split drops trailing empty pieces and the loop skips inner ones, so "x=1&&y" yields
        // {x=1, y=""}. A repeated name keeps its last value, and a query of only separators such
        // as "?&" leaves params as an empty map.
        for (String pair : query.split("&")) {
            if (pair.equals("")) {
                continue;
            }
            int eq = pair.indexOf('=');
            if (eq < 0) {
                entity.params.put(pair, "");
            } else {
                // Only the first "=" splits the pair, so "k=a=b" maps k to "a=b".
                entity.params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return entity;
    }

    /**
     * POST 一段 JSON 文本（application/json; charset=UTF-8），返回回复的文本。
     * 连接出错或状态码不是 2xx 时抛出 IOException。
     */
    public static String sendWXPost(String urlStr, String json) throws IOException {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            // 设置连接超时时间
            conn.setConnectTimeout(5 * 1000);
            // 设置从Socket中读取数据的超时时间
            conn.setReadTimeout(30 * 1000);
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            byte[] data = (json == null ? "" : json).getBytes("UTF-8");
            // The length is set before getOutputStream opens the connection, which is when it must
            // be known. It is the byte count, so multi-byte characters are counted correctly.
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.flush();
            out.close();

            int status = conn.getResponseCode();
            // Checked before reading, so a non-2xx reply raises an IOException that names the
            // status and the address.
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " from " + urlStr);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            in.close();
            // The reply is decoded as UTF-8 whatever charset the server declares.
            return new String(bytes.toByteArray(), "UTF-8");
        } finally {
            // Runs on success and after any exception, so the connection is released either way.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
