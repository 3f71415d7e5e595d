/*
 * Declares a view model that inherits everything from SubscriptionPayViewModel.
 */
package com.oplus.pay.subscription.ui.out.viewmodel

import com.oplus.pay.subscription.viewmodel.SubscriptionPayViewModel

class PreBackQuickPayStatusViewModel : SubscriptionPayViewModel()
