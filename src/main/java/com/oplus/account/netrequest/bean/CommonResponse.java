package com.oplus.account.netrequest.bean;

/**
 * The account server's envelope: a business code, a message, the data, and the error answer whose
 * data is of type E.
 */
public class CommonResponse<T, E> {
    public int code;
    public String message;
    public T data;
    public ResponseData<E> responseData;

    public static class ResponseData<E> {
        public E data;
    }
}
