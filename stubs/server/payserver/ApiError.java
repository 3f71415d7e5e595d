package payserver;

import com.google.gson.JsonObject;

/**
 * Stand-in backend (stubs/server): a refused call, answered as {@code {"success":false,"error":{code,message}}}.
 * Codes are the ones the app's own code tests for where it has them.
 */
public class ApiError extends RuntimeException {
    public static final String BAD_REQUEST = "40000";
    public static final String NOT_FOUND = "40400";
    public static final String SIGN_INVALID = "40001";
    /** PayErrorCodes.isAuthCode: the user token is missing or unknown. */
    public static final String AUTH = "20011";
    /** ErrorCodeInfo.ERROR_20000: a user token that no longer verifies (ServerState.refusedTokens). */
    public static final String TOKEN_REFUSED = "20000";
    /** PayErrorCodes.isRetryCode. */
    public static final String RETRY = "30006";
    public static final String ORDER_NOT_FOUND = "30010";
    public static final String BALANCE_NOT_ENOUGH = "30011";
    /** PayTypeProviderImpl.isUnsupportedCode: the pay type is not offered. */
    public static final String PAY_TYPE_UNSUPPORTED = "32018";

    public final String code;

    public ApiError(String code, String message) {
        super(message);
        this.code = code;
    }

    JsonObject toEnvelope() {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", getMessage());
        JsonObject envelope = new JsonObject();
        envelope.addProperty("success", false);
        envelope.add("error", error);
        return envelope;
    }
}
