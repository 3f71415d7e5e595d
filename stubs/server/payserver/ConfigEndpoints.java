package payserver;

import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in backend (stubs/server): the cloud-config server that the config controller
 * (com.oplus.nearx.cloudconfig.CloudConfigCtrl) asks for updates. Each product has a config version
 * and configs by code, each published at a version; a check from version v answers the product's
 * version and every config published after v. Configs are published by a test's own call to
 * {@link #publish}; none is published at start, so the app keeps its shipped defaults.
 * Also the app's config calls: the protocol pages of the asked categories that a test published with {@link #protocol}
 * ("{0}" for the language) and the speaker notices of the order that prePayToken names (none without an order);
 * the start-up warm-up's {@code GET /check}, answered OK.
 */
public class ConfigEndpoints implements PayServer.Area {

    private static final class Product {
        int version;
        final Map<String, String> configs = new LinkedHashMap<>();
        final Map<String, Integer> publishedAt = new LinkedHashMap<>();
    }

    private static final Map<String, Product> PRODUCTS = new LinkedHashMap<>();

    /** Publishes config {@code code} (a JSON array) for {@code productId}; answers the new version. */
    public static synchronized int publish(String productId, String code, String jsonArray) {
        if (!JsonParser.parseString(jsonArray).isJsonArray()) {
            throw new IllegalArgumentException("a config is a JSON array");
        }
        Product p = PRODUCTS.computeIfAbsent(productId, k -> new Product());
        p.version++;
        p.configs.put(code, jsonArray);
        p.publishedAt.put(code, p.version);
        return p.version;
    }

    /** Protocol pages by category name ({0} in the URL is the reader's language); none is published at start. */
    private static final Map<String, String> PROTOCOLS = new java.util.concurrent.ConcurrentHashMap<>();

    public static void protocol(String categoryName, String indexUrl) {
        PROTOCOLS.put(categoryName, indexUrl);
    }

    @Override
    public void register(PayServer server) {
        server.handle("/api/cloud-config/v1/check-update", this::checkUpdate);
        server.handle("/api/app/config/get-privacy-protocol", this::privacyProtocol);
        server.handle("/api/conf/v290/get-speaker-info", this::speakers);
        server.handle("/check", c -> "OK");
    }

    /** The published pages of the asked categories. */
    private Object privacyProtocol(ApiCall c) {
        List<Object> list = new ArrayList<>();
        for (com.google.gson.JsonElement e : c.body.getAsJsonArray("categoryNameList")) {
            String url = PROTOCOLS.get(e.getAsString());
            if (url != null) {
                list.add(Map.of("categoryName", e.getAsString(), "indexUrl", url, "contentVersion", "1"));
            }
        }
        return Map.of("functionProtocolList", list);
    }

    /** SpeakerInfo: the notices of the order's account (as the cashier marketing gives them). */
    private Object speakers(ApiCall c) {
        String token = c.str("prePayToken");
        ServerState.Order order = token == null ? null : c.state.orderByPrePayToken(token);
        List<Object> list = new ArrayList<>();
        if (order != null) {
            order.account.speakers.forEach((page, content) -> list.add(Map.of("page", page, "content", content)));
        }
        return Map.of("speakerList", list);
    }

    private Object checkUpdate(ApiCall c) {
        String productId = c.need("productId");
        int from = Integer.parseInt(c.str("version", "0"));
        Map<String, Object> configs = new LinkedHashMap<>();
        int version;
        synchronized (ConfigEndpoints.class) {
            Product p = PRODUCTS.get(productId);
            version = p == null ? 0 : p.version;
            if (p != null) {
                p.publishedAt.forEach((code, at) -> {
                    if (at > from) {
                        configs.put(code, JsonParser.parseString(p.configs.get(code)));
                    }
                });
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("version", version);
        answer.put("configs", configs);
        return answer;
    }
}
