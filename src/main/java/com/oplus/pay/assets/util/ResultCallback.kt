/*
 * Single-method interface that CallbackRegistry stores and hands back by id.
 */
package com.oplus.pay.assets.util

import verify.CompleteAndVerifyResult

/**
 * Receives a [CompleteAndVerifyResult].
 */
interface ResultCallback {
    fun onResult(result: CompleteAndVerifyResult?)
}
