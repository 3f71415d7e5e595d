/*
 * Returns a new PayActionViewModel for any requested class, because modelClass is ignored.
 */
package com.oplus.pay.trade.ui.cards

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.oplus.pay.trade.viewmodel.PayActionViewModel

class ViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>) =
        PayActionViewModel() as T
}
