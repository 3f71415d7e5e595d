/*
 * Nests an internal RuntimeException subclass that can be built with or without a message.
 */
package com.oplus.pay.opensdk.statistic.network

class AesHelper {

    internal class SecretKeyNullPointException : RuntimeException {
        constructor() : super() {}
        constructor(message: String) : super(message) {}
    }
}
