package com.oplus.pay.biz.initalizer

import android.content.Context
import androidx.startup.Initializer
import com.oplus.pay.basic.AppContext
import unsigned.UnitValue

/**
 * First step of the start: holds the application context for everything that reads
 * [AppContext] later.
 */
class BaseInitializer : Initializer<Any> {

    override fun create(context: Context): Any {
        AppContext.init(context.applicationContext)
        return UnitValue
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
