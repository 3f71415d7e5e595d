/*
 * Names the two kinds of sub-ticket check by their string values.
 */
package com.oplus.pay.trade.utils

enum class TicketValidateType(val value: String) {

    //子账户验证子票据
    CHILD_VALID_TICKET("CHILD_VALID_TICKET"),

    //风控验证子票据
    RISK_VALID_TICKET("RISK_VALID_TICKET")

}
