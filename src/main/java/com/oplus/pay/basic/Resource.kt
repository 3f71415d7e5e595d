/*
 * Wraps a result of type T with a Status and an optional message, built through the companion
 * factories. code sits outside the primary constructor, so the data-class equals, hashCode, copy
 * and toString ignore it: copy drops it, and two errors that differ only by code compare equal.
 */
package com.oplus.pay.basic

import androidx.annotation.Keep

/**
 * A generic class that holds a value with its loading status.
 */
@Keep
data class Resource<out T>(val status: Status, val data: T?, val message: String?) {
    companion object {
        fun <T> success(data: T? = null): Resource<T> {
            return Resource(Status.SUCCESS, data, null)
        }

        fun <T> error(msg: String, data: T? = null): Resource<T> {
            return Resource(Status.ERROR, data, msg)
        }

        /**
         * errorWithIntCode(404, "x") stores code as the string "404".
         */
        fun <T> errorWithIntCode(code: Int, msg: String, data: T? = null): Resource<T> {
            return errorWithCode(code.toString(), msg, data)
        }

        fun <T> errorWithCode(code: String, msg: String, data: T? = null): Resource<T> {
            return Resource(Status.ERROR, data, msg, code)
        }

        fun <T> loading(data: T?): Resource<T> {
            return Resource(Status.LOADING, data, null)
        }
    }

    var code: String? = null

    constructor(status: Status, data: T?, message: String?, code: String) : this(
        status,
        data,
        message
    ) {
        this.code = code
    }
}
