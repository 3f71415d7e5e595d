package com.oplus.pay.trade.ui.cards

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.oplus.pay.trade.viewmodel.PayActionViewModel

/** The view-model factory is used for the `viewModels` delegate. */
class PayActionViewModelFactory : ViewModelProvider.Factory {
    /**
     * Ignores modelClass and always returns a new PayActionViewModel, so asking for another type
     * fails at the caller.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = PayActionViewModel() as T
}
