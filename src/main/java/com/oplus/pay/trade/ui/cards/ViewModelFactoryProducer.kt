/*
 * Supplies the ViewModelProvider.Factory that builds PayInfoViewModel; each invoke of the producer
 * returns a new PayInfoViewModelFactory rather than a shared one.
 */
package com.oplus.pay.trade.ui.cards

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.oplus.pay.trade.viewmodel.PayInfoViewModel

class ViewModelFactoryProducer : Function0<androidx.lifecycle.ViewModelProvider.Factory> {
    override fun invoke(): androidx.lifecycle.ViewModelProvider.Factory {
        return PayInfoViewModelFactory()
    }
}

// Always builds a PayInfoViewModel, whatever class is asked for.
class PayInfoViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The cast is unchecked because of type erasure, so a mismatch with T only fails where the
        // caller uses the result as T.
        return PayInfoViewModel() as T
    }
}
