// Stand-in for the cloud (client API v3 with its token endpoint, device API v2, report API v1, status and version-check APIs): plain HTTP on loopback, keeps in memory what it is sent.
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

/**
 * Runs an HTTP server on the loopback address at a free port, where one handler takes every
 * request: it records each request in the received list first, then answers any path that starts
 * with a failWith prefix with that status, and routes the rest by path. The token endpoint hands
 * out random access and refresh tokens that share one map to the user's e-mail. The client and
 * report APIs look the caller up through that map, while the device API checks only for the
 * "Bearer device-" prefix that mobilebroker/access hands out. Devices, claiming codes, groups,
 * transfers and reports are all kept in memory: a claimingClearance code is consumed by a devices
 * ADD call to take ownership, and an accepted transfer moves ownership to the receiver.
 */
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
    private final Map<String, List<String>> roles = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final List<Received> received = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();
    private volatile String cloudStatus = "UP";
    private volatile String supportStatus = "SUPPORTED";
    private final List<Report> reports = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, CloudDevice> devices = new LinkedHashMap<>();
    private final Map<String, Map<String, List<String>>> groups = new ConcurrentHashMap<>();
    private final Map<String, String[]> transfers = new ConcurrentHashMap<>();

    /** A device the cloud knows: its owner (a user's or group's id, or none), claiming protection and open claiming codes. */
    public static final class CloudDevice {
        public final String id;
        public volatile String owner = "user-owner@cloud";
        public volatile boolean claimingProtection;
        final List<String> claimingCodes = Collections.synchronizedList(new ArrayList<>());

        CloudDevice(String id) {
            this.id = id;
        }
    }

    /** A report the cloud holds for a device (by SIC and NFC id) or for a sensor (by its serial number). */
    public static final class Report {
        public final String id = UUID.randomUUID().toString();
        public final String type;
        public final String sic;
        public final String nfcId;
        public final String sensorSerial;
        public final byte[] pdf;

        Report(String type, String sic, String nfcId, String sensorSerial, byte[] pdf) {
            this.type = type;
            this.sic = sic;
            this.nfcId = nfcId;
            this.sensorSerial = sensorSerial;
            this.pdf = pdf;
        }
    }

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

    /** The device with the id the device API access hands out (device-1 for the first device asked for); owned by another user until changed. */
    public CloudDevice device(String deviceId) {
        synchronized (devices) {
            return devices.computeIfAbsent(deviceId, CloudDevice::new);
        }
    }

    /** A user group; members by e-mail with their roles in the group (e.g. CLOUD_DEVICE_OWNER). */
    public void addGroup(String groupId, Map<String, List<String>> membersWithRoles) {
        groups.put(groupId, membersWithRoles);
    }

    public static String userId(String email) {
        return "user-" + email;
    }

    /** A user with the given roles (e.g. MID, the role the MID workflows need); others have the role USER. */
    public void addUser(String email, String password, String... userRoles) {
        passwords.put(email, password);
        roles.put(email, java.util.Arrays.asList(userRoles));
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

    /** Stores a report (type MID, PERFORMANCE or CALIBRATION) the way the cloud holds one made elsewhere; gives its id. */
    public String addReport(String type, String sic, String nfcId, String sensorSerial, byte[] pdf) {
        Report report = new Report(type, sic, nfcId, sensorSerial, pdf);
        reports.add(report);
        return report.id;
    }

    public List<Report> reports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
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
        } else if (path.startsWith("report/v1/reports")) {
            reportApi(exchange, path.substring("report/v1/reports".length()), authorization, body);
        } else if (path.startsWith("device/")) {
            deviceApi(exchange, path.substring("device/".length()), authorization);
        } else {
            clientApi(exchange, path, authorization, body);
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

    private void clientApi(HttpExchange exchange, String path, String authorization, String body) throws IOException {
        String email = userOf(authorization);
        if (email == null) {
            send(exchange, 401, "{\"errors\":[{\"message\":\"Unauthorized\"}]}");
        } else if (path.equals("user")) {
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("id", userId(email));
            user.put("email", email);
            user.put("firstName", "Stand");
            user.put("lastName", "In");
            user.put("roles", roles.getOrDefault(email, Collections.singletonList("USER")));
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
        } else if (path.equals("devices") && body.contains("\"RESET\"")) {
            send(exchange, 200, "{}");
        } else if (path.equals("devices") && body.contains("\"ADD\"")) {
            addDevice(exchange, email, MAPPER.readTree(body).path("data"));
        } else if (path.matches("devices/[^/]+/transferRequest")) {
            transferRequest(exchange, email, device(path.split("/")[1]), MAPPER.readTree(body));
        } else if (path.matches("devicetransfers/[^/]+/state")) {
            transferState(exchange, email, transfers.get(path.split("/")[1]), body.replace("\"", "").trim());
        } else if (path.matches("usergroups/[^/]+/members")) {
            // an id that names no group (a user's) has no members
            Map<String, List<String>> members = groups.getOrDefault(path.split("/")[1], Collections.emptyMap());
            List<Map<String, Object>> data = new ArrayList<>();
            for (Map.Entry<String, List<String>> member : members.entrySet()) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", userId(member.getKey()));
                item.put("email", member.getKey());
                item.put("rolesInGroup", member.getValue());
                data.add(item);
            }
            send(exchange, 200, MAPPER.writeValueAsString(Collections.singletonMap("data", data)));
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
            CloudDevice device = device(path.substring(8));
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("deviceId", device.id);
            info.put("hasOwner", device.owner != null);
            info.put("ownerId", device.owner);
            info.put("ownerEmail", device.owner != null && device.owner.startsWith("user-") ? device.owner.substring(5) : null);
            info.put("claimingProtectionActive", device.claimingProtection);
            send(exchange, 200, MAPPER.writeValueAsString(info));
        } else if (path.matches("devices/[^/]+/claimingClearance")) {
            String code = UUID.randomUUID().toString().substring(0, 8);
            device(path.split("/")[1]).claimingCodes.add(code);
            send(exchange, 200, "{\"code\":\"" + code + "\",\"validForMinutes\":10}");
        } else if (path.matches("devices/[^/]+/(data|networks)")) {
            send(exchange, 204, null);
        } else {
            send(exchange, 404, "{\"errors\":[{\"message\":\"Not found\"}]}");
        }
    }

    /** Claiming with a code the device handed out makes the caller its owner, unless he owns it already or its claiming protection is on. */
    private void addDevice(HttpExchange exchange, String email, com.fasterxml.jackson.databind.JsonNode args) throws IOException {
        String code = args.path("authorizationCode").asText();
        CloudDevice device = null;
        synchronized (devices) {
            for (CloudDevice candidate : devices.values()) {
                if (candidate.claimingCodes.remove(code)) {
                    device = candidate;
                }
            }
        }
        if (device == null) {
            send(exchange, 400, "{\"errors\":[{\"message\":\"Invalid claiming code\"}]}");
        } else if (userId(email).equals(device.owner)) {
            send(exchange, 400, "{\"errors\":[{\"message\":\"User already owns this device\"}]}");
        } else if (device.claimingProtection && device.owner != null) {
            send(exchange, 403, "{\"errors\":[{\"message\":\"Claiming protection is active\"}]}");
        } else {
            device.owner = userId(email);
            send(exchange, 200, "{\"id\":\"" + device.id + "\"}");
        }
    }

    /** The owner offers the device to a user (by id or e-mail) or a group; the transfer waits for the receiver's acceptance. */
    private void transferRequest(HttpExchange exchange, String email, CloudDevice device, com.fasterxml.jackson.databind.JsonNode request) throws IOException {
        String receiver = request.path("receiver").asText();
        if (!passwords.containsKey(receiver) && !passwords.containsKey(receiver.replaceFirst("^user-", "")) && !groups.containsKey(receiver)) {
            send(exchange, 404, "{\"errors\":[{\"message\":\"No such user or group: " + receiver + "\"}]}");
            return;
        }
        String receiverId = passwords.containsKey(receiver) ? userId(receiver) : receiver;
        if (receiverId.equals(device.owner)) {
            send(exchange, 400, "{\"errors\":[{\"message\":\"Device is already owned by receiver\"}]}");
        } else if (!userId(email).equals(device.owner) && !hasRole(device.owner, email)) {
            send(exchange, 403, "{\"errors\":[{\"message\":\"Not the owner of the device\"}]}");
        } else {
            String transferId = UUID.randomUUID().toString();
            transfers.put(transferId, new String[]{device.id, receiverId, String.valueOf(request.path("withData").asBoolean())});
            send(exchange, 200, "{\"transferId\":\"" + transferId + "\",\"state\":\"PENDING\"}");
        }
    }

    /** The receiver (or an owner in the receiving group) accepts a transfer: the device changes hands. */
    private void transferState(HttpExchange exchange, String email, String[] transfer, String state) throws IOException {
        if (transfer == null) {
            send(exchange, 404, "{\"errors\":[{\"message\":\"No such transfer\"}]}");
        } else if (!userId(email).equals(transfer[1]) && !hasRole(transfer[1], email)) {
            send(exchange, 403, "{\"errors\":[{\"message\":\"Not the receiver of the transfer\"}]}");
        } else if ("ACCEPTED".equals(state)) {
            device(transfer[0]).owner = transfer[1];
            send(exchange, 200, "{\"transferred\":true,\"deviceId\":\"" + transfer[0] + "\"}");
        } else {
            send(exchange, 200, "{\"transferred\":false}");
        }
    }

    private boolean hasRole(String groupId, String email) {
        Map<String, List<String>> members = groupId == null ? null : groups.get(groupId);
        return members != null && members.getOrDefault(email, Collections.emptyList()).contains("CLOUD_DEVICE_OWNER");
    }

    /** The report API: list, fetch, and create (a MID report from its template data, a commissioning report from the device data). */
    private void reportApi(HttpExchange exchange, String path, String authorization, String body) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String sic = query.get("sic");
        String nfcId = query.get("nfcid");
        String method = exchange.getRequestMethod();
        if (userOf(authorization) == null) {
            send(exchange, 401, "{\"errors\":[{\"message\":\"Unauthorized\"}]}");
        } else if (path.isEmpty() && "GET".equals(method)) {
            String sensorSerial = query.get("sensorSerial");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Report report : reports()) {
                boolean forDevice = sensorSerial != null ? sensorSerial.equals(report.sensorSerial)
                        : report.sensorSerial == null && sic != null && sic.equals(report.sic) && nfcId != null && nfcId.equals(report.nfcId);
                if (forDevice) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("reportType", report.type);
                    item.put("id", report.id);
                    list.add(item);
                }
            }
            send(exchange, 200, MAPPER.writeValueAsString(list));
        } else if (path.matches("/[A-Z]+/[^/]+") && "GET".equals(method)) {
            String[] parts = path.substring(1).split("/");
            for (Report report : reports()) {
                if (report.id.equals(parts[1]) && report.type.equals(parts[0])) {
                    sendBytes(exchange, report.pdf, null);
                    return;
                }
            }
            send(exchange, 404, "{\"detailMessage\":\"No such report\"}");
        } else if (path.matches("/MID/sensor/[^/]+") && "POST".equals(method)) {
            String id = addReport("MID", sic, nfcId, path.substring("/MID/sensor/".length()), pdfOf("MID report", body));
            send(exchange, 200, "{\"reportType\":\"MID\",\"id\":\"" + id + "\"}");
        } else if (path.equals("/commissioning") && "POST".equals(method)) {
            sendBytes(exchange, pdfOf("Commissioning report " + sic + "/" + nfcId, body), "commissioning_" + nfcId + ".pdf");
        } else {
            send(exchange, 404, "{\"detailMessage\":\"Not found\"}");
        }
    }

    /** A PDF file whose text is the title and the data the report was made from. */
    private static byte[] pdfOf(String title, String data) {
        return ("%PDF-1.4\n% " + title + "\n% " + data.replace("\n", "\n% ") + "\n%%EOF\n").getBytes(StandardCharsets.UTF_8);
    }

    private static void sendBytes(HttpExchange exchange, byte[] bytes, String fileName) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/pdf");
        if (fileName != null) {
            exchange.getResponseHeaders().set("Content-Disposition", "attachment;filename=" + fileName);
        }
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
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
