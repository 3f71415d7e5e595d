/*
 * Holds one state of a request as an immutable value, built only through the three static
 * factories because the constructor is private. Only error sets a code and message; loading and
 * success leave code 0 and message null, and every state can carry data.
 */
package com.platform.usercenter.mcbasic.mvvm;

/**
 * A state of a request: loading, success with data, or error with code and message.
 */
public class Resource<T> {
    public enum Status {
        LOADING,
        SUCCESS,
        ERROR
    }

    public final Status status;
    public final int code;
    public final String message;
    public final T data;

    private Resource(Status status, int code, String message, T data) {
        this.status = status;
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public static <T> Resource<T> loading(T data) {
        return new Resource<>(Status.LOADING, 0, null, data);
    }

    public static <T> Resource<T> success(T data) {
        return new Resource<>(Status.SUCCESS, 0, null, data);
    }

    public static <T> Resource<T> error(int code, String message, T data) {
        return new Resource<>(Status.ERROR, code, message, data);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Resource)) {
            return false;
        }
        Resource<?> other = (Resource<?>) o;
        // Equal only when all four fields match, with a null message or data equal only to null.
        return status == other.status && code == other.code && Objects.equals(message, other.message)
                && Objects.equals(data, other.data);
    }

    @Override
    public int hashCode() {
        // Folds the same four fields that equals compares, multiplying by 31 at each step and
        // counting null as 0.
        int h = status.hashCode() * 31 + code;
        h = h * 31 + (message == null ? 0 : message.hashCode());
        return h * 31 + (data == null ? 0 : data.hashCode());
    }
}
