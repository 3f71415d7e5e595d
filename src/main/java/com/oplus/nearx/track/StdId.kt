/*
 * Value type pairing two nullable identifiers, duid and ouid.
 */
package com.oplus.nearx.track

data class StdId(val duid: String?, val ouid: String?)
