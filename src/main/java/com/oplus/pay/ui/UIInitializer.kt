/*
 * Runs at app startup through androidx.startup with no dependencies, passing the Application
 * context to the theme setup call and returning Unit.
 */
package com.oplus.pay.ui

import android.app.Application
import android.content.Context
import androidx.startup.Initializer

class UIInitializer : Initializer<Any> {

    override fun dependencies(): List<Class<out Initializer<*>>> {

        return emptyList()
    }


    fun initTheme(context: Context) {
        val applicationContext = context.applicationContext
        // Smart-casts the context for the next call and throws ClassCastException if it is not an
        // Application.
        applicationContext as Application
        // 初始化app主题
        com.coui.appcompat.theme.a_2.b(applicationContext)
    }


    override fun create(context: Context): Any {
        initTheme(context)
        return Unit
    }


}
