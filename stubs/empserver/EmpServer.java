// Stand-in for the enterprise application server that the client calls (getAppUrl(): address,
// port and name of clientConfig.xml). A small HTTP server on this machine's loopback address
// that answers the client's calls in the formats the client reads:
//   POST /{name}/mobile/shake          secure channel agreement (channel not used, no crypto)
//   POST /{name}/mobile/clientUpdate   the newest client version
//   POST /{name}/mobile/appList        the applications the server offers
//   POST /{name}/mobile/device         device operations: isInBlacklist, bindDevice, unbindDevice
//   POST /{name}/mobile/pushRegister   push registration: answers a token
//   POST /{name}/docHtml               document to HTML: answers the address of the page
//   GET  /{name}/doc/{fileId}.html     that page
// Requests carry "data=<json>" form fields. Run alone: java -cp target/classes empserver.EmpServer 18080
package empserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EmpServer {
    private final HttpServer server;
    private final String name;
    private String clientVersion = "1.0.0";
    private final Set<String> blacklist = Collections.synchronizedSet(new HashSet<>());
    private final Map<String, String> boundDevices = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, String> apps = Collections.synchronizedMap(new LinkedHashMap<>());

    private EmpServer(int port, String name) throws IOException {
        this.name = name;
        apps.put("portal", "1.0.0");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/" + name + "/", this::handle);
    }

    /** Starts a server on 127.0.0.1:port under /name (port 0 picks a free port). */
    public static EmpServer start(int port, String name) throws IOException {
        EmpServer s = new EmpServer(port, name);
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The client version that /mobile/clientUpdate offers. */
    public void setClientVersion(String version) {
        clientVersion = version;
    }

    public void addToBlacklist(String imei) {
        blacklist.add(imei);
    }

    public Map<String, String> getBoundDevices() {
        return boundDevices;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(name.length() + 1);
        String body = read(ex.getRequestBody());
        String data = form(body).getOrDefault("data", "{}");
        int code = 200;
        String type = "application/json; charset=utf-8";
        String answer;
        try {
            JSONObject in = data.trim().startsWith("{") ? new JSONObject(data) : new JSONObject();
            if (path.equals("/mobile/shake")) {
                answer = new JSONObject().put("success", true).put("isUseChannel", false).put("isCrypto", false)
                        .put("isZip", false).put("algorithm", "AES").put("cryptoKey", "").toString();
            } else if (path.equals("/mobile/clientUpdate")) {
                JSONObject app = new JSONObject().put("version", clientVersion)
                        .put("url", "http://127.0.0.1:" + getPort() + "/" + name + "/download/client.apk");
                answer = new JSONObject().put("success", true).put("clientApps", new JSONArray().put(app)).toString();
            } else if (path.equals("/mobile/appList")) {
                JSONArray list = new JSONArray();
                synchronized (apps) {
                    for (Map.Entry<String, String> e : apps.entrySet()) {
                        list.put(new JSONObject().put("appId", e.getKey()).put("version", e.getValue()).put("patch", "0"));
                    }
                }
                answer = new JSONObject().put("success", true).put("clientApps", list).toString();
            } else if (path.equals("/mobile/device")) {
                answer = device(in).toString();
            } else if (path.equals("/mobile/pushRegister")) {
                answer = new JSONObject().put("success", true)
                        .put("data", new JSONObject().put("token", UUID.randomUUID().toString())).toString();
            } else if (path.equals("/docHtml")) {
                String fileId = in.optString("fileId", "");
                answer = fileId.isEmpty()
                        ? new JSONObject().put("success", false).put("errCode", "doc001").put("errMsg", "文件Id为空").toString()
                        : new JSONObject().put("success", true).put("url", "http://127.0.0.1:" + getPort() + "/" + name
                        + "/doc/" + fileId + ".html").toString();
            } else if (path.startsWith("/doc/") && path.endsWith(".html")) {
                type = "text/html; charset=utf-8";
                String id = path.substring(5, path.length() - 5);
                answer = "<html><body><h1>" + id.replace("<", "&lt;") + "</h1></body></html>";
            } else {
                code = 404;
                answer = new JSONObject().put("success", false).put("errCode", "404").put("errMsg", "no such action: " + path).toString();
            }
        } catch (JSONException e) {
            code = 400;
            answer = "{\"success\":false,\"errCode\":\"400\",\"errMsg\":\"bad data\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** {operation, param: {imei, userid}} -> {success, data: "1" yes / "0" no}. */
    private JSONObject device(JSONObject in) throws JSONException {
        String op = in.optString("operation");
        JSONObject p = in.optJSONObject("param");
        String imei = p == null ? "" : p.optString("imei");
        String result;
        if ("isInBlacklist".equals(op)) {
            result = blacklist.contains(imei) ? "1" : "0";
        } else if ("bindDevice".equals(op)) {
            boundDevices.put(imei, p == null ? "" : p.optString("userid"));
            result = "1";
        } else if ("unbindDevice".equals(op)) {
            result = boundDevices.remove(imei) != null ? "1" : "0";
        } else {
            return new JSONObject().put("success", false).put("errCode", "op001").put("errMsg", "unknown operation " + op);
        }
        return new JSONObject().put("success", true).put("data", result);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        EmpServer s = start(port, args.length > 1 ? args[1] : "emp");
        System.out.println("emp server on http://127.0.0.1:" + s.getPort() + "/" + s.name);
    }
}
