package app.realname

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class StatusViewModel: ViewModel() {
    /** Mutable holders, so any caller can post values. */
    val succeeded = MutableLiveData<Boolean>()
    val resultMessage = MutableLiveData<String>()
    val resultCode = MutableLiveData<String>()
}
