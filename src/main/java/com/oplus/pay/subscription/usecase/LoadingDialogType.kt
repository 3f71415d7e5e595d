/*
 * Names the two loading-dialog actions, show and dismiss, with their string values.
 */
package com.oplus.pay.subscription.usecase

enum class LoadingDialogType(val value: String) {
    SHOW("Show"),
    DISMISS("dismiss")
}
