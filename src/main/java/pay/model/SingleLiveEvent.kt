package pay.model

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.oplus.pay.basic.PayLogUtil
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A [androidx.lifecycle.MutableLiveData] that sends only new updates after subscription, used for
 * events like navigation.
 *
 * @param T Data event wrapper
 */
class SingleLiveEvent<T>(value: T) : MutableLiveData<T>(value) {
    /**
     * Raised by every setValue/postValue and cleared by the first wrapped observer that delivers.
     * It starts false, so the constructor's initial value is never delivered.
     */
    private val pending = AtomicBoolean(false)

    /**
     * Observe on the `LifecycleOwner`. The `observer` is only notified of a value set after
     * the last delivery; only one observer receives each pending value.
     */
    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // This only logs; registration still goes ahead. Because the flag is shared, only the
        // first notified observer receives each value.
        if (hasActiveObservers()) {
            PayLogUtil.logWarnWithTag(
                TAG,
                "Multiple observers registered but only one will be notified of changes."
            )
        }

        // Observe the internal MutableLiveData
        super.observe(owner) { t -> if (pending.compareAndSet(true, false)) observer.onChanged(t) }
    }


    /**
     * Posts a task to a main thread to set the given value. So if you have a following code
     * executed in the main thread:
     * ```
     * liveData.postValue("a");
     * liveData.setValue("b");
     * ```
     * The value "b" would be set at first and later the main thread would override
     * the value with "a".
     *
     * If you called this method multiple times before a main thread executed a posted task, only
     * the last value would be dispatched.
     *
     * @param value The new value
     */
    override fun postValue(value: T) {
        // Raised before posting, so the flag is already true when the main thread dispatches the
        // value.
        pending.set(true)
        super.postValue(value)
    }

    /**
     * Sets the value. If there are active observers, the value will be dispatched to them.
     *
     *
     * This method must be called from the main thread. If you need set a value from a background
     * thread, you can use [postValue]
     *
     * @param value The new value
     */
    @MainThread
    override fun setValue(value: T) {
        // Must be raised before super.setValue, which dispatches synchronously and would otherwise
        // find the flag false.
        pending.set(true)
        super.setValue(value)
    }

    companion object {
    private const val TAG = "SingleLiveEvent"
    }
}
