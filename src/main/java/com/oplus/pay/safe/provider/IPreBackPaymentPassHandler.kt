package com.oplus.pay.safe.provider

import mo.PaymentPassService

/**
 * Lifecycle-aware handler returned by [ISafeCenterProvider.createPreBackHandler].
 */
abstract class IPreBackPaymentPassHandler : PaymentPassService
