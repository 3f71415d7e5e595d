/*
 * Provider contract, discoverable as an IProvider, for adding and removing PayResultObserver
 * listeners.
 */
package com.oplus.pay.platform.sdk.provider

import observer.PayResultObserver
import com.alibaba.android.arouter.facade.template.IProvider

interface IPushProvider : IProvider {

    fun addPushListener(listener: PayResultObserver)

    fun removePushListener(listener: PayResultObserver)

}
