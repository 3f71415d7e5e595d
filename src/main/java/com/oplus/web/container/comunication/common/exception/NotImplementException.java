package com.oplus.web.container.comunication.common.exception;

/**
 * Thrown by a JS API whose app side is missing; the container answers the page with a failure.
 */
public class NotImplementException extends RuntimeException {
    public NotImplementException(String message) {
        super(message);
    }
}
