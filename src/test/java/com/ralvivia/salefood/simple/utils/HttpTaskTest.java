/*
 * Tests HttpTask against a real HTTP server bound to a free local port for each test. The server
 * records each request's method, path, token and role headers, content type and body in a queue,
 * and answers with REPLY at the current status. The task's handler appends each callback to calls.
 * Each test runs a task, pumps the main looper through waitForCalls until the expected callbacks
 * arrive, then checks their order and the recorded request. The server handler runs on its own
 * thread, which is why requests is a blocking queue and status is volatile.
 */
package com.ralvivia.salefood.simple.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** HttpTask posts to a server on this machine and reports on the main thread to its handler. */
@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {

    /**
     * Every request gets this reply, and success callbacks are expected to pass it on unchanged as
     * the result.
     */
    private static final String REPLY = "{\"code\":200,\"data\":{\"name\":\"白菜\"}}";

    private HttpServer server;
    private final BlockingQueue<Map<String, String>> requests = new LinkedBlockingQueue<Map<String, String>>();
    /**
     * Set by the test thread and read by the server's thread, hence volatile; setting it to 500
     * makes the server answer with an error.
     */
    private volatile int status = 200;

    /** Records what the handler was told, in order. */
    private final List<String> calls = new ArrayList<String>();
    /**
     * Each callback appends a line with the task's what number, so the order of start, success and
     * failure can be asserted.
     */
    private final HttpTask.HttpTaskHandler handler = new HttpTask.HttpTaskHandler() {
        @Override
        public void taskStart(int what) {
            calls.add("start " + what);
        }

        @Override
        public void taskSuccessful(String result, int what) {
            calls.add("ok " + what + " " + result);
        }

        @Override
        public void taskFailed(int what) {
            calls.add("failed " + what);
        }
    };

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; url() reads the port it chose.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> request = new HashMap<String, String>();
                request.put("method", exchange.getRequestMethod());
                request.put("path", exchange.getRequestURI().getPath());
                // getFirst gives null for a missing header, which the JSON test relies on.
                request.put("clientToken", exchange.getRequestHeaders().getFirst("clientToken"));
                request.put("clientRole", exchange.getRequestHeaders().getFirst("clientRole"));
                request.put("contentType", exchange.getRequestHeaders().getFirst("Content-Type"));
                // The body is read in full before the answer is sent.
                request.put("body", read(exchange.getRequestBody()));
                requests.add(request);
                byte[] reply = REPLY.getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                // The declared length is the UTF-8 byte count rather than the character count,
                // since the reply contains Chinese characters.
                exchange.sendResponseHeaders(status, reply.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                out.close();
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // Stops at once, with no delay for open exchanges.
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    @Test
    public void formPostCarriesTokenRoleAndFieldsAndTheReplyReachesTheHandler() throws Exception {
        HttpTask task = new HttpTask(RuntimeEnvironment.getApplication(), 7);
        task.setTaskHandler(handler);
        task.setClientToken("token-1");
        task.setClientRole("simple");
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("phone", "13800138000");
        // A value containing a space, & and = tests the encoding, and a null value tests that null
        // fields are left out; only 2 fields are expected below.
        params.put("remarks", "白菜 & 萝卜=2");
        params.put("skipped", null);
        task.execute(url("basis/customerAdd"), params);
        // taskStart comes before the request is answered
        assertEquals("start 7", calls.get(0));

        waitForCalls(2);
        assertEquals("ok 7 " + REPLY, calls.get(1));
        // Polled with a timeout, so a request that never arrived gives null instead of blocking.
        Map<String, String> request = requests.poll(5, TimeUnit.SECONDS);
        assertEquals("POST", request.get("method"));
        assertEquals("/basis/customerAdd", request.get("path"));
        assertEquals("token-1", request.get("clientToken"));
        assertEquals("simple", request.get("clientRole"));
        assertTrue(request.get("contentType").startsWith("application/x-www-form-urlencoded"));
        Map<String, String> fields = decodeForm(request.get("body"));
        assertEquals(2, fields.size());
        assertEquals("13800138000", fields.get("phone"));
        assertEquals("白菜 & 萝卜=2", fields.get("remarks"));
    }

    @Test
    public void jsonModeSendsTheTextAsBodyAndNoHeadersUnlessSet() throws Exception {
        // third argument 1: the body is JSON text (the submit screens)
        HttpTask task = new HttpTask(RuntimeEnvironment.getApplication(), 3, 1);
        task.setTaskHandler(handler);
        String json = "{\"name\":\"白菜\",\"money\":12.5}";
        task.execute(url("basis/vegetablesAdd"), json);

        waitForCalls(2);
        assertEquals("ok 3 " + REPLY, calls.get(1));
        Map<String, String> request = requests.poll(5, TimeUnit.SECONDS);
        assertTrue(request.get("contentType").startsWith("application/json"));
        assertEquals(json, request.get("body"));
        // No token or role was set, so neither header is sent.
        assertNull(request.get("clientToken"));
        assertNull(request.get("clientRole"));
    }

    @Test
    public void refusedConnectionAndErrorStatusCallTaskFailed() throws Exception {
        // Binding port 0 and then closing the socket leaves a local port with nothing listening,
        // so the connection is refused.
        ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        int closedPort = socket.getLocalPort();
        socket.close();
        HttpTask refused = new HttpTask(RuntimeEnvironment.getApplication(), 5);
        refused.setTaskHandler(handler);
        refused.execute("http://127.0.0.1:" + closedPort + "/simple/login", new HashMap<String, String>());
        waitForCalls(2);
        assertEquals("failed 5", calls.get(1));

        // Each task adds one start and one failed call, so the second task brings the total to 4.
        status = 500;
        HttpTask error = new HttpTask(RuntimeEnvironment.getApplication(), 6);
        error.setTaskHandler(handler);
        // Called with only the URL and no parameters.
        error.execute(url("simple/login"));
        waitForCalls(4);
        assertEquals("failed 6", calls.get(3));
    }

    /** The main looper is paused under Robolectric: run it until the handler got n calls. */
    private void waitForCalls(int n) throws InterruptedException {
        // Gives up after 10 seconds; the assertion then prints the calls that did arrive.
        long deadline = System.currentTimeMillis() + 10000;
        while (calls.size() < n && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(calls.toString(), n, calls.size());
    }

    /**
     * Splits the body on & and each pair on its first =, decoding both sides as UTF-8; every pair
     * must contain =.
     */
    private static Map<String, String> decodeForm(String body) throws Exception {
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, len);
        }
        return new String(bytes.toByteArray(), "UTF-8");
    }
}
