/*
 * Returns the activity's ViewModelStore on each invocation, deferring the lookup until called.
 */
package com.oplus.pay.trade.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(private val activity: ComponentActivity) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
