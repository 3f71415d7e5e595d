// Stand-in for a service platform answer (com.heytap.msp.bean, not served): a code and a message.
package com.heytap.msp.bean;

public class Response {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /** An answer of the given type with a code and message (the type needs a no-argument constructor). */
    public static <T extends Response> T create(int code, String message, Class<T> type) {
        try {
            T response = type.getDeclaredConstructor().newInstance();
            ((Response) response).code = code;
            ((Response) response).message = message;
            return response;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create " + type, e);
        }
    }

    @Override
    public String toString() {
        return "Response{code=" + code + ", message=" + message + "}";
    }
}
