/*
 * An immutable pair of code and message that can only be built through create, because the
 * constructor is private. Its toString gives a log-friendly form.
 */
package com.braratra.lanvidex.entity

@androidx.annotation.Keep
class TraceBean private constructor(val code: Int, val msg: String) {
  override fun toString(): String {
    return "TraceBean{" +
      "code=" + code +
      ", msg='" + msg +
      '\''.toString() +
      '}'.toString()
  }

  companion object {
    fun create(code: Int, msg: String): TraceBean {
      return TraceBean(code, msg)
    }
  }
}
