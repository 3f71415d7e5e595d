/*
 * Holds one string constant equal to the standard card-selection fragment's class name.
 */
package com.oplus.pay.channel.ui

internal object SelectFragmentTag {
    const val tag = "SmsCardSelectFragment"
}
