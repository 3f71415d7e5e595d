package com.platform.usercenter.mcbasic.mvvm;

/**
 * An envelope whose error part carries data of its own type.
 */
public class CoreResponseAndError<T, E> {
    public boolean success;
    public int code;
    public String message;
    public T data;
    public E error;
}
