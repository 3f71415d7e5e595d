/*
 * Holds one string constant equal to the across-mode fragment's class name.
 */
package com.oplus.pay.channel.ui

internal object AcrossFragmentTag {
    const val tag = "SmsCardSelectAcrossFragment"
}
