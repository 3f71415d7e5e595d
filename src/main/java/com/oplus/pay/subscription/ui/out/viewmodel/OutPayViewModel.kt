package com.oplus.pay.subscription.ui.out.viewmodel

import com.oplus.pay.subscription.viewmodel.QuickPaySubscriptionViewModel

/**
 * Class: OutPayViewModel
 */
class OutPayViewModel : QuickPaySubscriptionViewModel()
