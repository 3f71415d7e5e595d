package com.oplus.pay.settings.ui

import com.google.gson.reflect.TypeToken
import com.oplus.pay.subscription.model.SubscriptionExtra

/**
 * @Description: SubscriptionExtra 类型标记
 */
class SubscriptionExtraTypeToken : TypeToken<SubscriptionExtra>()
