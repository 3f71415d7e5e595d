/*
 * Declares a view model that inherits everything from PayTypeListViewModel.
 */
package com.oplus.pay.subscription.ui.out.viewmodel

import com.oplus.pay.subscription.viewmodel.PayTypeListViewModel

class PreBackQuickPayBaseViewModel : PayTypeListViewModel()
