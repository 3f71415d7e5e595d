/*
 * Another ARouter IProvider contract, exposing the current Env and its PaymentParams
 * configuration.
 */
package com.oplus.pay.safe.provider

import com.alibaba.android.arouter.facade.template.IProvider
import com.oplus.pay.biz.Env

import pay.model.PaymentParams

interface ISafeEnvProvider : IProvider {
    fun getEnv(): Env
    fun getEnvConfig() : PaymentParams
}
