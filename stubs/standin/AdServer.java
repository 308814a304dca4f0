/*
 * Stand-in for the ad server, which can't be had here: a small HTTP server on loopback that answers
 * the ad SDK's requests (NetworkService) from its state, which a test or the example sets. It keeps
 * every request it was sent, so a test can see what reached it.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class AdServer {
    private static final Gson gson = new Gson();

    /** The offerwall of each unit id, as the server sends it. */
    public final Map<String, JsonObject> offerwalls = new ConcurrentHashMap<>();

    /** Each request received: its path and its params (query or JSON body) as JSON. */
    public final List<String> received = new CopyOnWriteArrayList<>();

    /**
     * The media's rewarded-video set-up: rvLoadTimeoutSecond, and networks keyed by name, each
     * {name, networkTimeout, serverParameters}.
     */
    public JsonObject mediaInfo = new JsonObject();
    /**
     * Rewarded-video units by id: {active, live, timeLimited, rewardUnit, rewardAmount, networks},
     * networks a list in load order of {name, clientReward, serverParameters}.
     */
    public final Map<String, JsonObject> units = new ConcurrentHashMap<>();
    /** Interstitial units by id: {active, live, networks}, networks a list of {name, serverParameters}. */
    public final Map<String, JsonObject> interstitialUnits = new ConcurrentHashMap<>();

    /** The video tokens handed out with unit infos and not yet redeemed by a client reward. */
    private final Set<String> videoTokens = ConcurrentHashMap.newKeySet();

    private final HttpServer server;

    private AdServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on the port of the given address, such as the adiscope_server_url setting. */
    public static AdServer start(String url) throws IOException {
        return new AdServer(URI.create(url).getPort());
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject params = "GET".equals(exchange.getRequestMethod())
                ? queryParams(exchange.getRequestURI().getRawQuery())
                : gson.fromJson(read(exchange.getRequestBody()), JsonObject.class);
        received.add(path + " " + params);

        Object body = answer(path, params);
        byte[] bytes = body == null ? new byte[0] : body instanceof byte[] ? (byte[]) body : gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The body answering a request, or null for a path this server doesn't know. */
    private Object answer(String path, JsonObject params) throws IOException {
        if (path.startsWith("/v1/events/") || path.equals("/v1/requestVideoReward")) {
            return "";
        }
        String unitId = params.has("unitId") ? params.get("unitId").getAsString() : "";
        switch (path) {
            case "/v1/mediaInfo":
                return mediaInfo();
            case "/v1/unitInfo":
                JsonObject unitInfo = withTraceIds(units.get(unitId));
                if (unitInfo != null) {
                    String token = UUID.randomUUID().toString();
                    videoTokens.add(token);
                    unitInfo.addProperty("token", token);
                }
                return unitInfo;
            case "/v1/clientReward":
                return params.has("videoToken") && videoTokens.remove(params.get("videoToken").getAsString()) ? "" : null;
            case "/v1/videoStats":
                return units.containsKey(unitId) ? "" : null;
            case "/v1/interstitialInfo":
                return withTraceIds(interstitialUnits.get(unitId));
            case "/v1/adClose":
                return interstitialUnits.containsKey(unitId) ? "" : null;
            case "/v1/offerwall":
                return offerwalls.get(unitId);
        }
        // One placeholder image for any image URL.
        if (path.startsWith("/images/")) {
            return placeholderImage();
        }
        return null;
    }

    /** The media info with, for each unit, the server parameters of the networks it uses. */
    private JsonObject mediaInfo() {
        JsonObject unitInfo = new JsonObject();
        for (Map.Entry<String, JsonObject> unit : units.entrySet()) {
            JsonObject networks = new JsonObject();
            for (JsonElement network : unit.getValue().getAsJsonArray("networks")) {
                JsonObject serverParameters = network.getAsJsonObject().getAsJsonObject("serverParameters");
                networks.add(network.getAsJsonObject().get("name").getAsString(), serverParameters != null ? serverParameters : new JsonObject());
            }
            unitInfo.add(unit.getKey(), networks);
        }
        JsonObject answer = mediaInfo.deepCopy();
        answer.add("unitInfo", unitInfo);
        return answer;
    }

    /** A copy of the unit, or null for none, whose networks each carry a new trace id. */
    private static JsonObject withTraceIds(JsonObject unit) {
        if (unit == null) {
            return null;
        }
        JsonObject answer = unit.deepCopy();
        for (JsonElement network : answer.getAsJsonArray("networks")) {
            network.getAsJsonObject().addProperty("adiscopeTraceId", UUID.randomUUID().toString());
        }
        return answer;
    }

    /** A small solid grey PNG. */
    private static byte[] placeholderImage() throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, 0xC0C0C0);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static JsonObject queryParams(String query) {
        JsonObject params = new JsonObject();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] nameValue = pair.split("=", 2);
                params.addProperty(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
