/*
 * Stand-in for the platform server, the game platform's HTTP API that com.brareno's PPNetwork
 * calls, which can't be had here. One small HTTP server on loopback: it answers each path the
 * SDK requests in the JsonResult envelope {"result": true|false, "message": "...", "data": ...},
 * built from the request's own params. Tests and the README's example start it on the port of the
 * setting pp_server_https.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PlatformServer {
    /** Builds the envelope's data from the request's params; what it throws fails the request. */
    public interface Route {
        Object answer(Map<String, String> params) throws Exception;
    }

    /** What the routes keep between requests; a test may set and read it. */
    public final Map<String, Object> state = new ConcurrentHashMap<>();
    private static final Pattern NAME = Pattern.compile("\\{(\\w+)\\}");
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final HttpServer server;

    /** Starts a server at this address (the setting's value, e.g. http://localhost:18080). */
    public static PlatformServer start(String address) throws IOException {
        return new PlatformServer(URI.create(address));
    }

    private PlatformServer(URI address) throws IOException {
        route("/gcm/{app_id}/setAllow", p -> {
            boolean allow = Boolean.parseBoolean(p.get("allow"));
            state.put("allow", allow);
            return allow;
        });
        route("/c2dm/{app_id}/register/2", p -> {
            state.put("device_token", p.get("device_token"));
            return Collections.singletonMap("deviceToken", p.get("device_token"));
        });
        // The topics this device is subscribed to: the state's "topics", a list of names.
        route("/fcm/topic/IID/2", p -> {
            List<Map<String, String>> topics = new ArrayList<>();
            for (Object topic : (List<?>) state.getOrDefault("topics", Collections.emptyList())) {
                topics.add(Collections.singletonMap("topic", String.valueOf(topic)));
            }
            return topics;
        });
        route("/push/reward/{pushId}", p -> {
            state.put("reward:" + p.get("pushId"), p.get("reward_info"));
            return p.get("reward_info");
        });
        // The member's daily push set-up: the state's "push_personal_yn" (Y or N, N when unset) and
        // "push_personal_config" (memberId, nextPushTime, cycleCnt, pushTitle, pushBody); the app
        // and platform are the request's.
        route("/push/personal/info", p -> {
            Map<String, Object> config = new LinkedHashMap<>();
            config.putAll((Map<String, ?>) state.getOrDefault("push_personal_config", Collections.emptyMap()));
            config.put("appId", Long.valueOf(p.get("app_id")));
            config.put("platformCd", p.get("platform_cd"));
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("localPushPersonalRegisterYN", state.getOrDefault("push_personal_yn", "N"));
            info.put("localPushPersonalRegisterConfig", config);
            return info;
        });
        route("/tracking/{app_id}/event", p -> {
            state.put("event:" + p.get("event_name"), p.get("event_data"));
            return true;
        });
        // Google Play purchases. The payload request issues a developer payload for the item; its
        // product type is the state's "useType:<inapp_id>", a consumable when unset.
        route("/iap/{app_id}/google/payload/v3", p -> {
            String payload = UUID.randomUUID().toString();
            state.put("payload:" + payload, p.get("inapp_id"));
            Map<String, Object> request = new LinkedHashMap<>();
            request.put("inappId", p.get("inapp_id"));
            request.put("payload", payload);
            request.put("useType", state.getOrDefault("useType:" + p.get("inapp_id"), "CONSUMABLE"));
            return request;
        });
        // Verify takes each order's signed data: an item bought with a payload issued here gets a
        // payId (the same one for the same purchase token), open until it is finished.
        route("/iap/{app_id}/google/verify/v3", p -> {
            List<Map<String, Object>> results = new ArrayList<>();
            for (JsonElement order : JsonParser.parseString(p.get("orders")).getAsJsonObject().getAsJsonArray("orders")) {
                JsonObject data = JsonParser.parseString(order.getAsJsonObject().get("signedData").getAsString()).getAsJsonObject();
                String sku = data.get("productId").getAsString();
                String token = data.get("purchaseToken").getAsString();
                String payload = data.has("developerPayload") ? data.get("developerPayload").getAsString() : "";
                if (!sku.equals(state.get("payload:" + payload))) {
                    throw new IllegalArgumentException("No payload was issued here for " + sku);
                }
                String payId = (String) state.computeIfAbsent("payId:" + token, k -> "PAY-" + UUID.randomUUID());
                state.put("open:" + payId, token);
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("payId", payId);
                result.put("googlePurchaseToken", token);
                results.add(result);
            }
            return results;
        });
        route("/iap/{app_id}/google/finish/v3", p -> {
            if (state.remove("open:" + p.get("pay_id")) == null) {
                throw new IllegalArgumentException("No open purchase " + p.get("pay_id"));
            }
            return true;
        });
        server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Answers requests for this path with the route. A {name} in the template matches one path
     * segment and reaches the route as the param of that name.
     */
    public void route(String template, Route route) {
        routes.put(template, route);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String path = exchange.getRequestURI().getPath();

        Map<String, Object> envelope = new LinkedHashMap<>();
        int status = 404;
        envelope.put("result", false);
        envelope.put("message", "No route for " + path);
        for (Map.Entry<String, Route> route : routes.entrySet()) {
            Matcher matcher = Pattern.compile(NAME.matcher(route.getKey()).replaceAll("([^/]+)")).matcher(path);
            if (!matcher.matches()) {
                continue;
            }
            status = 200;
            Matcher names = NAME.matcher(route.getKey());
            for (int group = 1; names.find(); group++) {
                params.put(names.group(1), URLDecoder.decode(matcher.group(group), StandardCharsets.UTF_8));
            }
            String appKey = exchange.getRequestHeaders().getFirst("X-PP-App-Key");
            try {
                if (appKey == null || appKey.isEmpty()) {
                    throw new IllegalStateException("Unauthorized: no app key");
                }
                envelope.put("data", route.getValue().answer(params));
                envelope.put("result", true);
                envelope.put("message", "OK");
            } catch (Exception e) {
                envelope.put("message", e.getMessage());
            }
            break;
        }

        byte[] body = new Gson().toJson(envelope).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
