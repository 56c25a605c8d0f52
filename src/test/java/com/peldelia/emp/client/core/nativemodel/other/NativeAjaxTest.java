/*
 * Starts an HTTP server on the loopback address before each test, records each request's exchange
 * and body, and answers with a small JSON object. Each test creates an ajax object through the
 * bridge, sets its action, headers, parameters, post data or timeout, and submits it. It waits for
 * the success or failure event, then checks the method, path, headers and body the server saw.
 * JUnit makes a fresh instance per test, so each test starts with empty records.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import static com.peldelia.emp.client.Pages.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peldelia.emp.client.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.component.EmpBridge;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A page's ajax object sends its parameters, headers and JSON body to the application server (the
 * client's configured server, here a stand-in on this machine) and gives up after its timeout.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAjaxTest {

    private HttpServer server;
    /**
     * Both lists are synchronized because the server's thread adds to them while the test thread
     * reads them.
     */
    private final List<HttpExchange> seen = Collections.synchronizedList(new ArrayList<HttpExchange>());
    private final List<String> bodies = Collections.synchronizedList(new ArrayList<String>());
    private StartUpActivity page;
    private EmpBridge bridge;

    @Before
    public void start() throws Exception {
        // The fixed port 18080 and the /emp/ context are where the ajax requests arrive: an action
        // of /echo reaches the path /emp/echo.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 18080), 0);
        server.createContext("/emp/", this::handle);
        server.start();
        page = Pages.start();
        bridge = new EmpBridge(page);
    }

    @After
    public void stop() {
        // Stopping with no delay frees the port for the next test's server.
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // The body is read until the stream ends and is recorded before any reply, so it is
        // already stored when the page hears its event.
        for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        bodies.add(body.toString("UTF-8"));
        seen.add(ex);
        // A path ending in /slow waits three seconds before replying, longer than the one-second
        // timeout set in the slow test; if interrupted, it returns without a reply.
        if (ex.getRequestURI().getPath().endsWith("/slow")) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                return;
            }
        }
        byte[] out = "{\"ok\":true}".getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    /**
     * The listened event name joins the object id and the event, so aj and onSuccess give
     * ajonSuccess; the helper waits until that event is heard and returns its payload.
     */
    private String submit(String id, String event, String paramObj) throws Exception {
        Pages.listen(page, id + event);
        bridge.fireModelMethod(id, call("submit", paramObj));
        assertTrue(event + " heard", Pages.waitFor(() -> !Pages.heard(bridge, id + event).isEmpty()));
        return Pages.heard(bridge, id + event);
    }

    @Test
    public void paramsAndHeadersArePostedAsAForm() throws Exception {
        Pages.createObject(bridge, "aj", "NativeAjax", null);
        bridge.fireModelMethod("aj", call("setAction", "/echo"));
        bridge.fireModelMethod("aj", call("addHeader", "{\"name\":\"X-Token\",\"value\":\"t1\"}"));
        bridge.fireModelMethod("aj", call("addParams", "[{\"name\":\"a\",\"value\":\"1 2&3\"}]"));
        // The success payload is an array holding the server's reply as a string.
        assertEquals("[\"{\\\"ok\\\":true}\"]", submit("aj", "onSuccess", "{\"b\":\"中文\"}"));

        HttpExchange ex = seen.get(0);
        assertEquals("POST", ex.getRequestMethod());
        assertEquals("/emp/echo", ex.getRequestURI().getPath());
        assertEquals("t1", ex.getRequestHeaders().getFirst("X-Token"));
        assertTrue(ex.getRequestHeaders().getFirst("Content-Type").startsWith("application/x-www-form-urlencoded"));
        // Parameters added earlier come before those passed to submit, and values are
        // form-encoded, so 1 2&3 goes as 1+2%263.
        assertEquals("a=" + URLEncoder.encode("1 2&3", "UTF-8") + "&b=" + URLEncoder.encode("中文", "UTF-8"), bodies.get(0));
    }

    @Test
    public void aSecondSubmitSendsOnlyItsOwnCallParameters() throws Exception {
        Pages.createObject(bridge, "tw", "NativeAjax", null);
        bridge.fireModelMethod("tw", call("setAction", "/echo"));
        bridge.fireModelMethod("tw", call("addParams", "[{\"name\":\"a\",\"value\":\"1\"}]"));
        submit("tw", "onSuccess", "{\"b\":\"1\"}");
        // The second submit skips the helper because its listener is already registered; waiting
        // for two bodies is enough.
        bridge.fireModelMethod("tw", call("submit", "{\"b\":\"2\"}"));
        assertTrue(Pages.waitFor(() -> bodies.size() == 2));

        assertEquals("a=1&b=1", bodies.get(0));
        // The added parameter a is sent both times, while b carries only each call's own value.
        assertEquals("a=1&b=2", bodies.get(1));
    }

    @Test
    public void postDataIsSentAsAJsonBody() throws Exception {
        Pages.createObject(bridge, "js", "NativeAjax", null);
        bridge.fireModelMethod("js", call("setAction", "/json"));
        bridge.fireModelMethod("js", call("setPostData", "{\"name\":\"张三\"}"));
        submit("js", "onSuccess", "{}");

        HttpExchange ex = seen.get(0);
        assertEquals("POST", ex.getRequestMethod());
        assertEquals("application/json;charset=UTF-8", ex.getRequestHeaders().getFirst("Content-Type"));
        // The post data goes as the body unchanged, not form-encoded.
        assertEquals("{\"name\":\"张三\"}", bodies.get(0));
    }

    @Test
    public void aSlowServerFailsAfterTheTimeoutInSeconds() throws Exception {
        Pages.createObject(bridge, "sl", "NativeAjax", null);
        bridge.fireModelMethod("sl", call("setAction", "/slow"));
        bridge.fireModelMethod("sl", call("setTimeout", "1"));
        long t0 = System.currentTimeMillis();
        String failure = submit("sl", "onFailure", "{}");
        long waited = System.currentTimeMillis() - t0;
        assertTrue(failure, failure.contains("403"));
        assertEquals("GET", seen.get(0).getRequestMethod());
        // The window, 900 to under 2900 ms, ends before the server's three-second reply, so the
        // failure comes from the one-second timeout.
        assertTrue("waited " + waited, waited >= 900 && waited < 2900);
    }

    @Test
    public void aQueryHoldingABarIsPostedAsAFormWithTheHeaders() throws Exception {
        Pages.createObject(bridge, "bar", "NativeAjax", null);
        bridge.fireModelMethod("bar", call("setAction", "/echo?ids=1|2&n=x"));
        bridge.fireModelMethod("bar", call("addHeader", "{\"name\":\"X-Token\",\"value\":\"t2\"}"));
        assertEquals("[\"{\\\"ok\\\":true}\"]", submit("bar", "onSuccess", "{}"));

        // The query after '?' goes as a form body to the bare path, with the page's headers.
        HttpExchange ex = seen.get(0);
        assertEquals("POST", ex.getRequestMethod());
        assertEquals("/emp/echo", ex.getRequestURI().getPath());
        assertEquals("t2", ex.getRequestHeaders().getFirst("X-Token"));
        // The | in the query is form-encoded to %7C, while n=x passes unchanged.
        assertEquals("ids=" + URLEncoder.encode("1|2", "UTF-8") + "&n=x", bodies.get(0));
    }
}
