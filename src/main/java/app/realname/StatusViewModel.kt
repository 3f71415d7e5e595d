package app.realname

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class StatusViewModel: ViewModel() {
    private val succeeded = MutableLiveData<Boolean>()
    private val resultMessage = MutableLiveData<String>()
    private val resultCode = MutableLiveData<String>()

    /**
     * Getters hand out the mutable holders, so any caller can post values.
     */
    fun getSucceeded() = succeeded
    fun getResultMessage() = resultMessage
    fun getResultCode() = resultCode
}
