/*
 * Adds Dagger Android injection to BaseActivity. InjectionHelper.inject runs before
 * super.onCreate, so the injected fields are set before the base onCreate logic runs.
 * androidInjector serves injection requests for this activity's children.
 */
package com.oplus.pay.ui

import android.os.Bundle

import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector

import app.dialog2.InjectionHelper

import javax.inject.Inject

open class BaseInjectActivity : BaseActivity(), HasAndroidInjector {

    @Inject
    lateinit var androidInjector: DispatchingAndroidInjector<Any>

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must stay before super.onCreate, because fragments restored there may already ask for
        // androidInjector.
        InjectionHelper.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun androidInjector(): AndroidInjector<Any> {
        return androidInjector
    }
}
