/*
 * Page strings matched against each announcement entry's page field.
 */
package com.oplus.pay.trade.usecase

enum class PageType(val pageValue: String) {
    SPEAKER_CENTER("speaker_center"),
    SPEAKER_BUY("speaker_buy"),
    SPEAKER_COCOIN_RECHARGE("speaker_cocoin_recharge")
}
