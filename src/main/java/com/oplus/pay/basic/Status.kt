package com.oplus.pay.basic

/**
 * Status of a [Resource].
 */
enum class Status {
    /**
     * Only ERROR factories set a message. SUCCESS and LOADING leave it null.
     */
    SUCCESS,
    ERROR,
    LOADING
}
