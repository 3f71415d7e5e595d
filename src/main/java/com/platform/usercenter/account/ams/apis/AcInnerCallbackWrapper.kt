/*
 * Pairs an AcCallback with a traceId; data class equality compares both fields.
 */
package com.platform.usercenter.account.ams.apis

data class AcInnerCallbackWrapper(val traceId: String, val callback: AcCallback<Any>)
