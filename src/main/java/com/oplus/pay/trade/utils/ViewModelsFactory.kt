package com.oplus.pay.trade.utils

import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModel

/**
 * A view model of the host activity's store, made by viewModelInitialization when the store has none
 * yet, so the fragments of one activity share it.
 */
inline fun <reified VM : ViewModel> Fragment.viewModelsFactory(noinline viewModelInitialization: () -> VM): Lazy<VM> =
    createViewModelLazy(VM::class, ActivityViewModelStore1(this), factoryProducer = ViewModelsFactory1(viewModelInitialization))
