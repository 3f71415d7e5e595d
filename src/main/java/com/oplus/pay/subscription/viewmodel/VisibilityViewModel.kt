/*
 * Holds one shared visibility flag, which starts null until a caller sets it.
 */
package com.oplus.pay.subscription.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class VisibilityViewModel : ViewModel() {

    val visible = MutableLiveData<Boolean?>(null)

}
