package fido2.client;

import com.google.gson.Gson;

/** The JSON form of request options sent to the authenticator. */
public final class RequestSerializer {
    public static String serialize(Object options) {
        return new Gson().toJson(options);
    }
}
