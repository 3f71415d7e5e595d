/*
 * Pairs a recommendation text with a boolean status flag.
 */
package com.oplus.pay.outcomes.observer

data class Recommendation(val text: String, val status: Boolean)
