// Stand-in for the cloud (client API v3 with its token endpoint, device API v2, status and version-check APIs): plain HTTP on loopback, keeps in memory what it is sent.
package standin.cloud;

import com.fasterxml.jackson.databind.ObjectMapper;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class CloudStandIn implements AutoCloseable {

    /** One request the stand-in received. */
    public static final class Received {
        public final String method;
        public final String path;
        public final String authorization;
        public final String body;

        Received(String method, String path, String authorization, String body) {
            this.method = method;
            this.path = path;
            this.authorization = authorization;
            this.body = body;
        }
    }

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final HttpServer server;
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final List<Received> received = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();
    private volatile String cloudStatus = "UP";
    private volatile String supportStatus = "SUPPORTED";

    public CloudStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL of the client API, e.g. http://127.0.0.1:port/ */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    public void addUser(String email, String password) {
        passwords.put(email, password);
    }

    public void setCloudStatus(String status) {
        cloudStatus = status;
    }

    public void setSupportStatus(String status) {
        supportStatus = status;
    }

    /** Requests whose path starts with the prefix are answered with the HTTP status code. */
    public void failWith(String pathPrefix, int statusCode) {
        failures.put(pathPrefix, statusCode);
    }

    public void stopFailing() {
        failures.clear();
    }

    public List<Received> received(String pathPrefix) {
        List<Received> matching = new ArrayList<>();
        synchronized (received) {
            for (Received r : received) {
                if (r.path.startsWith(pathPrefix)) {
                    matching.add(r);
                }
            }
        }
        return matching;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String body = read(exchange.getRequestBody());
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        received.add(new Received(exchange.getRequestMethod(), path, authorization, body));
        for (Map.Entry<String, Integer> failure : failures.entrySet()) {
            if (path.startsWith(failure.getKey())) {
                send(exchange, failure.getValue(), "{\"errors\":[{\"message\":\"stand-in failure\"}]}");
                return;
            }
        }
        if (path.equals("oauth/token")) {
            token(exchange, body);
        } else if (path.equals("status")) {
            send(exchange, 200, "{\"status\":\"" + cloudStatus + "\",\"url\":\"" + url() + "status-page\"}");
        } else if (path.startsWith("versioncheck/")) {
            send(exchange, 200, "\"" + supportStatus + "\"");
        } else if (path.startsWith("device/")) {
            deviceApi(exchange, path.substring("device/".length()), authorization);
        } else {
            clientApi(exchange, path, authorization);
        }
    }

    private void token(HttpExchange exchange, String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String email = null;
        if ("password".equals(form.get("grant_type"))) {
            String expected = passwords.get(form.get("username"));
            if (expected != null && expected.equals(form.get("password"))) {
                email = form.get("username");
            }
        } else if ("refresh_token".equals(form.get("grant_type"))) {
            email = tokens.get(form.get("refresh_token"));
        }
        if (email == null) {
            send(exchange, 401, "{\"error\":\"invalid_grant\"}");
            return;
        }
        String accessToken = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        tokens.put(accessToken, email);
        tokens.put(refreshToken, email);
        send(exchange, 200, "{\"access_token\":\"" + accessToken + "\",\"refresh_token\":\"" + refreshToken + "\"}");
    }

    private String userOf(String authorization) {
        return authorization != null && authorization.startsWith("Bearer ") ? tokens.get(authorization.substring(7)) : null;
    }

    private void clientApi(HttpExchange exchange, String path, String authorization) throws IOException {
        String email = userOf(authorization);
        if (email == null) {
            send(exchange, 401, "{\"errors\":[{\"message\":\"Unauthorized\"}]}");
        } else if (path.equals("user")) {
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("id", "user-" + email);
            user.put("email", email);
            user.put("firstName", "Stand");
            user.put("lastName", "In");
            user.put("roles", Collections.singletonList("USER"));
            user.put("accountActivated", true);
            send(exchange, 200, MAPPER.writeValueAsString(user));
        } else if (path.equals("mobilebroker/access")) {
            Map<String, Object> authentication = new LinkedHashMap<>();
            authentication.put("type", "Bearer");
            authentication.put("credentials", "device-" + UUID.randomUUID());
            Map<String, Object> access = new LinkedHashMap<>();
            access.put("deviceId", "device-1");
            access.put("apiEndpoint", url() + "device/");
            access.put("authentication", authentication);
            send(exchange, 200, MAPPER.writeValueAsString(access));
        } else if (path.startsWith("logs/")) {
            send(exchange, 204, null);
        } else {
            send(exchange, 404, "{\"errors\":[{\"message\":\"Not found\"}]}");
        }
    }

    private void deviceApi(HttpExchange exchange, String path, String authorization) throws IOException {
        if (authorization == null || !authorization.startsWith("Bearer device-")) {
            send(exchange, 401, "{\"errors\":[{\"message\":\"Unauthorized\"}]}");
        } else if (path.equals("api-info")) {
            send(exchange, 200, "{}");
        } else if (path.matches("devices/[^/]+") && "GET".equals(exchange.getRequestMethod())) {
            send(exchange, 200, "{\"deviceId\":\"" + path.substring(8) + "\",\"hasOwner\":true}");
        } else if (path.matches("devices/[^/]+/(data|networks)")) {
            send(exchange, 204, null);
        } else {
            send(exchange, 404, "{\"errors\":[{\"message\":\"Not found\"}]}");
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        if (json == null) {
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
            return;
        }
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
