/*
 * Reads the HOST_PLATFORM meta-data from the app context, and exposes a MutableLiveData as
 * read-only LiveData by upcasting it.
 */
package com.oplus.pay.trade.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.appinfo.AppInfo
import com.oplus.pay.basic.AppContext

fun getHostPlatform(): String = AppInfo.getMetaDataValue(
    AppContext.getAppContext(),
    "HOST_PLATFORM"
)

fun <T> MutableLiveData<T>.toLiveData(): LiveData<T> = this
