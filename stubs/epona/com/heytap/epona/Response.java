// Stand-in for the IPC library's answer (not served). a() is the answer when no component takes the
// call.
package com.heytap.epona;

public class Response {
    public static final int CODE_NOT_FOUND = -1;
    private final int code;
    private final String message;

    public Response(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static Response a() {
        return new Response(CODE_NOT_FOUND, "no component for the call");
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
