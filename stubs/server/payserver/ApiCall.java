package payserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;

/** Stand-in backend (stubs/server): one request as an endpoint sees it (path, JSON body, headers, state). */
public final class ApiCall {
    public final String path;
    public final JsonObject body;
    public final Headers headers;
    public final ServerState state;

    ApiCall(String path, JsonObject body, Headers headers, ServerState state) {
        this.path = path;
        this.body = body;
        this.headers = headers;
        this.state = state;
    }

    /** A body field as text, or null when absent (nested objects as their JSON). */
    public String str(String name) {
        JsonElement e = body.get(name);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public String str(String name, String fallback) {
        String v = str(name);
        return v == null || v.isEmpty() ? fallback : v;
    }

    public JsonObject obj(String name) {
        JsonElement e = body.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** A required field; its absence is a bad request. */
    public String need(String name) {
        String v = str(name);
        if (v == null || v.isEmpty()) {
            throw new ApiError(ApiError.BAD_REQUEST, name + " is required");
        }
        return v;
    }

    public String header(String name) {
        return headers.getFirst(name);
    }

    public String countryCode() {
        String c = header("countryCode");
        return c == null || c.isEmpty() ? "CN" : c;
    }

    /** The caller's account, from the body's userToken (or token); an empty token is refused. */
    public Account account() {
        String token = str("userToken");
        if (token == null || token.isEmpty()) {
            token = str("token");
        }
        if (token == null || token.isEmpty()) {
            throw new ApiError(ApiError.AUTH, "user token missing");
        }
        if (state.refusedTokens.contains(token)) {
            throw new ApiError(ApiError.TOKEN_REFUSED, "token verify failed");
        }
        return state.account(token);
    }

    /** The account of processToken: a pay centre session's (get-process-token) or a cashier order's. */
    public Account processAccount() {
        Account account = state.sessions.get(need("processToken"));
        return account != null ? account : order().account;
    }

    /** The order named by processToken (as a cashier call carries it), of this caller. */
    public ServerState.Order order() {
        String processToken = need("processToken");
        ServerState.Order order = state.orderByProcessToken(processToken);
        if (order == null) {
            throw new ApiError(ApiError.ORDER_NOT_FOUND, "unknown processToken");
        }
        return order;
    }
}
