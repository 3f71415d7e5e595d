package com.oplus.pay.trade.event

/**
 * 事件定义
 */
sealed class CardEvent {

    /**
     * Every event is a data-less object, so subscribers can branch only on type.
     */
    object CardEventA : CardEvent()

    object CardEventB : CardEvent()

    object CardEventC : CardEvent()

    object CardEventD : CardEvent()

    object CardEventE : CardEvent()

    object CardEventF : CardEvent()

    object CardEventG : CardEvent()

    object CardEventH : CardEvent()

    object CardEventI : CardEvent()

    object CardEventJ : CardEvent()

    object CardEventK : CardEvent()
}
