/*
 * Value holder where only value has no default and must be given.
 */
package pay.model

data class PassInfo(val state: String? = null, val value: String?, val lastValue: String? = null, val done: Boolean? = null)
