/*
 * Wraps MutableLiveData so that each set or posted value reaches an observer at most once, using a
 * shared pending flag.
 */
package account

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.oplus.pay.basic.PayLogUtil
import java.util.concurrent.atomic.AtomicBoolean

/**
 * LiveData that delivers each set or posted value to its observer only once.
 */
class SingleLiveEvent<T>(value: T) : MutableLiveData<T>(value) {
    /**
     * Raised by setValue and postValue, cleared by the first delivery; a redelivery on lifecycle
     * restart finds it false and is dropped.
     */
    private val pending = AtomicBoolean(false)

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T?>) {
        if (hasActiveObservers()) {
            PayLogUtil.logWarnWithTag("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.")
        }
        // All observers share one flag, so only the first one notified receives each value.
        super.observe(owner, Observer { t -> notifyObserver(observer, t) })
    }

    @MainThread
    private fun notifyObserver(observer: Observer<in T>, t: T) {
        if (pending.compareAndSet(true, false)) {
            observer.onChanged(t)
        }
    }

    override fun postValue(value: T) {
        pending.set(true)
        super.postValue(value)
    }

    override fun setValue(value: T) {
        pending.set(true)
        super.setValue(value)
    }
}
