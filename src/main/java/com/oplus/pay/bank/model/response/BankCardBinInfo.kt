package com.oplus.pay.bank.model.response

import androidx.annotation.Keep

/**
 * 功能：银行卡bin信息
 */
@Keep
data class BankCardBinInfo(val cardType: String, val bankCode: String, val bankName: String)
