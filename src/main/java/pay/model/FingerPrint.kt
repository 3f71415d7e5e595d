/*
 * Pairs an integer code with a token that may be null.
 */
package pay.model

data class FingerPrint(val code: Int, val token: String?)
