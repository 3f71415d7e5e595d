package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Back presses of a web container activity (set true on each press), handled by its page.
 */
class BackPressViewModel : ViewModel() {
    @JvmField
    val backPressed = MutableLiveData<Boolean>()
}
