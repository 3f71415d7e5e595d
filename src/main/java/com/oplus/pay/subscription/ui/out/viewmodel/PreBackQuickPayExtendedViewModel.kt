/*
 * Declares a view model that inherits everything from PayTypeTrackViewModel.
 */
package com.oplus.pay.subscription.ui.out.viewmodel

import com.oplus.pay.subscription.viewmodel.PayTypeTrackViewModel

class PreBackQuickPayExtendedViewModel : PayTypeTrackViewModel()
