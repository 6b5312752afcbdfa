/*
 * Splits each request in two halves. execute picks the body encoding from requestType and hands it
 * to start, which fires taskStart on the main thread and queues post on one daemon thread shared
 * by every instance. post's reply text, or null on any failure, is posted back to the main looper
 * and becomes the success or failure callback. The handler is read when each callback runs, so a
 * handler set after execute on the main thread misses taskStart but still gets the result. Because
 * all instances share one thread, a slow request holds back every request queued after it.
 */
package com.ralvivia.salefood.simple.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 访问市场服务器：在后台线程 POST 请求，在主线程回调 HttpTaskHandler。
 * <p>
 * execute(url, params) 的第二个参数由构造时的请求方式决定：表单方式（默认 0）时是 Map，各项以
 * application/x-www-form-urlencoded; charset=UTF-8 提交（键和值按 UTF-8 编码，值为 null 的项不发送）；
 * JSON 方式（1）时是 JSON 文本，原样作为请求体提交（application/json; charset=UTF-8）。
 * execute(url) 提交空表单。设置了 token、角色时分别放在请求头 clientToken、clientRole 中
 * （与 UploadFileTask 相同，空值不发送）。
 * <p>
 * taskStart(what) 在提交前调用；服务器返回 2xx 时把返回的文本原样交给 taskSuccessful(result, what)，
 * 连接、读写出错或其他状态码时调用 taskFailed(what)。回调都在主线程执行；没有设置 handler 时结果被丢弃。
 */
public class HttpTask {
    /**
     * 连接超时和读取超时（毫秒），与 Request.sendPost 相同
     */
    private static final int CONNECT_TIMEOUT = 5 * 1000;
    /**
     * A read timeout limits each blocking read, not the whole reply, so a reply that keeps
     * trickling data can take longer overall.
     */
    private static final int READ_TIMEOUT = 30 * 1000;
    /**
     * 请求方式：1 为 JSON 请求体，其他为表单
     */
    private static final int REQUEST_JSON = 1;
    /**
     * 与 AsyncTask.execute 一样：请求按提交顺序逐个在一个后台线程执行，回调也按此顺序到达主线程
     */
    private static final Executor SERIAL_EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpTask");
            // Daemon, so a queued request does not keep the JVM alive; the thread is created on
            // the first request and reused for all later ones.
            thread.setDaemon(true);
            return thread;
        }
    });

    private int what;
    /**
     * Any value other than 1 means form encoding, e.g. 2 behaves like 0.
     */
    private int requestType;
    /**
     * May be null; then every callback is skipped.
     */
    private HttpTaskHandler taskHandler;
    private String clientToken;
    private String clientRole;

    /**
     * 请求标识为 0，表单方式
     */
    public HttpTask(Context context) {
        this(context, 0);
    }

    /**
     * @param what 请求标识，原样传回给 HttpTaskHandler 的每个回调
     */
    public HttpTask(Context context, int what) {
        this(context, what, 0);
    }

    /**
     * @param what        请求标识
     * @param requestType 请求方式：1 为 JSON（execute(url, json)），0 为表单（execute(url, map)）
     */
    public HttpTask(Context context, int what, int requestType) {
        this.what = what;
        this.requestType = requestType;
    }

    public void setTaskHandler(HttpTaskHandler taskHandler) {
        this.taskHandler = taskHandler;
    }

    public void setClientToken(String clientToken) {
        this.clientToken = clientToken;
    }

    public void setClientRole(String clientRole) {
        this.clientRole = clientRole;
    }

    /**
     * 开始请求（同 AsyncTask.execute）。
     *
     * @param params params[0] 为网址；params[1] 可选：表单方式时为 Map（值用 String.valueOf 转成文本），
     *               JSON 方式时为 JSON 文本
     */
    public void execute(Object... params) {
        // params[0] must be a String. A missing first argument throws
        // ArrayIndexOutOfBoundsException and a non-String throws ClassCastException, both on the
        // caller's thread before taskStart.
        String url = (String) params[0];
        // Only the second argument is used; any further arguments are ignored.
        Object data = params.length > 1 ? params[1] : null;
        if (requestType == REQUEST_JSON) {
            // A null payload becomes an empty body; any object works through toString, so an
            // object whose toString gives JSON text is sent as that text.
            start(url, "application/json; charset=UTF-8", data == null ? "" : data.toString());
        } else {
            // In form mode a non-Map second argument throws ClassCastException here; null yields
            // an empty form.
            start(url, "application/x-www-form-urlencoded; charset=UTF-8", formBody((Map<?, ?>) data));
        }
    }

    private void start(final String url, final String contentType, final String body) {
        // A new handler on the main looper per request; its posts run in the order they are made.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // 与 AsyncTask.onPreExecute 一样：在主线程调用 execute 时立即回调 taskStart
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onStart();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onStart();
                }
            });
        }
        // Runs after every earlier request from any instance has finished.
        SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Blocks this background thread for up to the connect and read timeouts.
                final String result = post(url, contentType, body);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Read on the main thread when the result arrives, so clearing the handler
                        // before then drops the result.
                        if (taskHandler == null) {
                            return;
                        }
                        // Null covers every failure; a 2xx reply with an empty body gives "" and
                        // counts as success.
                        if (result == null) {
                            taskHandler.taskFailed(what);
                        } else {
                            taskHandler.taskSuccessful(result, what);
                        }
                    }
                });
            }
        });
    }

    private void onStart() {
        if (taskHandler != null) {
            taskHandler.taskStart(what);
        }
    }

    /**
     * 参数按 UTF-8 编码成 a=1&b=2
     */
    private static String formBody(Map<?, ?> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            try {
                for (Map.Entry<?, ?> entry : params.entrySet()) {
                    // Entries with a null key or value are skipped, e.g. {a=1, b=null} gives
                    // "a=1".
                    if (entry.getKey() == null || entry.getValue() == null) {
                        continue;
                    }
                    // The separator goes before every entry but the first, so the body has no
                    // leading or trailing &.
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    // URLEncoder uses form encoding, so "a b" becomes "a+b" and "&" becomes "%26".
                    sb.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }
            } catch (java.io.UnsupportedEncodingException e) {
                // UTF-8 support is required on every Java platform, so this is not expected to
                // happen.
                throw new RuntimeException(e);
            }
        }
        // Pairs follow the map's iteration order.
        return sb.toString();
    }

    /**
     * 在后台线程执行；返回服务器的回复文本，失败返回 null。
     */
    private String post(String urlStr, String contentType, String body) {
        HttpURLConnection conn = null;
        try {
            // A malformed URL throws here, which the catch turns into null and then taskFailed.
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", contentType);
            // Null or empty values are left out of the headers.
            if (clientRole != null && !clientRole.equals("")) {
                conn.setRequestProperty("clientRole", clientRole);
            }
            if (clientToken != null && !clientToken.equals("")) {
                conn.setRequestProperty("clientToken", clientToken);
            }
            // Encoding first gives the exact byte count needed for the fixed-length mode below.
            byte[] data = body.getBytes("UTF-8");
            // Sends Content-Length up front and streams without buffering; writing more or fewer
            // than data.length bytes would fail the request.
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.flush();
            out.close();

            // Blocks until the status line arrives.
            int status = conn.getResponseCode();
            // e.g. 404 or 500 returns null without reading the error body.
            if (status < 200 || status >= 300) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Reads in 4096-byte chunks; the whole reply is held in memory before decoding.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the response declares.
            return new String(bytes.toByteArray(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early return for a non-2xx status.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 请求的回调，都在主线程执行；参数是构造时给的请求标识。
     */
    public interface HttpTaskHandler {
        /**
         * Called once per execute, before that request's result callback.
         */
        void taskStart(int what);

        /**
         * result is the reply body decoded as UTF-8 and may be empty.
         */
        void taskSuccessful(String result, int what);

        /**
         * Carries no reason, so a timeout, a bad status and a bad URL look the same here.
         */
        void taskFailed(int what);
    }
}
