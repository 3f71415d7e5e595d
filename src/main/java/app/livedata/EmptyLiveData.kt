/*
 * Supplies a LiveData whose only value is null, posted from its constructor; both factories return
 * a new instance and ignore their argument.
 */
package app.livedata

import androidx.lifecycle.LiveData

class EmptyLiveData<T> private constructor() : LiveData<T>() {
    init {
        postValue(null)
    }

    companion object {
        fun <T> empty(unused: Void?): LiveData<T> {
            return EmptyLiveData()
        }

        fun <T> create(unused: Void?): LiveData<T> = empty(unused)
    }
}
