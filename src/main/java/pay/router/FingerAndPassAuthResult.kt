/*
 * Immutable pair of a finger-support flag and a nullable ticket.
 */
package pay.router

data class FingerAndPassAuthResult(val supportFinger: Boolean, val fTicket:String?)
