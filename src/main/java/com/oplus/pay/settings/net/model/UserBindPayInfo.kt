/*
 * Groups a user's bound payment methods into three nullable BindInfo lists: bank cards, wallets
 * and operator payments.
 */
package com.oplus.pay.settings.net.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class UserBindPayInfo(
    val bankCardInfos: List<BindInfo>?,
    val walletInfos: List<BindInfo>?,
    val operatorPayInfos: List<BindInfo>?
) : Serializable
