/*
 * Defines the closed set of card events sent through CardEventBus. Each case is a singleton object
 * with no payload, so a receiver learns only which event happened and can match all cases
 * exhaustively in a when expression.
 */
package com.oplus.pay.trade.event

/**
 * 事件定义
 */
sealed class CardEvent {

    /**
     * Because every case is an object, repeated posts of one event deliver the same instance, and
     * equality checks compare identity.
     */
    object AddSceneCard : CardEvent()

    object BuyPlaceCheckedEvent : CardEvent()

    object BuyPlaceSelectChanged : CardEvent()

    object BuyPlaceUpdate : CardEvent()

    object CalculateChanged : CardEvent()

    object CalculationCompletedEvent : CardEvent()

    object ChannelSelectedEvent : CardEvent()

    object CoCoinSelectedEvent : CardEvent()

    object CoCoinUpdate : CardEvent()

    object CredibitUpdate : CardEvent()

    object CreditSelectedEvent : CardEvent()

    object PayRequestIdChanged : CardEvent()

    object PayTypesChanged : CardEvent()

    object PayTypesLoadedEvent : CardEvent()

    object PayTypesUpdated : CardEvent()

    object RechargeLayoutChanged : CardEvent()

    object RechargeRecalculateEvent : CardEvent()

    object RefreshPayInfo : CardEvent()

    object ResetPayButton : CardEvent()

    object SupplyRecharge : CardEvent()

    object VoucherSelectedEvent : CardEvent()

    object VoucherUpdate : CardEvent()
}
