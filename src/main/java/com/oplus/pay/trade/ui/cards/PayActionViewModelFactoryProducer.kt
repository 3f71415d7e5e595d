package com.oplus.pay.trade.ui.cards

import androidx.lifecycle.ViewModelProvider

/** The view-model factory supplier is used for the `viewModels` delegate. */
class PayActionViewModelFactoryProducer : () -> ViewModelProvider.Factory {
    /**
     * Builds a new factory on each call; the factory holds no state.
     */
    override fun invoke(): ViewModelProvider.Factory = PayActionViewModelFactory()
}
