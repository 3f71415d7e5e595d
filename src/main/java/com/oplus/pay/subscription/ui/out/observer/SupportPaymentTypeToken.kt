/*
 * A Gson type token that captures SupportPayment, so its full type survives erasure when it is
 * used for parsing.
 */
package com.oplus.pay.subscription.ui.out.observer

import com.google.gson.reflect.TypeToken
import com.oplus.pay.subscription.model.response.SupportPayment

class SupportPaymentTypeToken : TypeToken<SupportPayment>()
