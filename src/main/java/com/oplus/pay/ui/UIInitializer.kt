package com.oplus.pay.ui

import android.app.Application
import android.content.Context

/**
 * Builds no object of its own; create only applies the theme and returns Unit.
 */
class UIInitializer : i0.a_2<Any> {

    override fun a(): List<Class<out i0.a_2<*>>> {

        return emptyList()
    }


    fun initTheme(context: Context) {
        val applicationContext = context.applicationContext
        // The cast throws ClassCastException if the application context is not an Application.
        applicationContext as Application
        // 初始化app主题
        com.coui.appcompat.theme.a_2.b(applicationContext)
    }


    override fun create(context: Context): Any {
        initTheme(context)
        return Unit
    }


}
