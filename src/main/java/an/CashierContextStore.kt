package an

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * The page's activity that `pay.jumpCashier` hands the cashier, kept weakly so a closed page is not held.
 */
object CashierContextStore {

    @Volatile
    private var activity: WeakReference<Activity>? = null

    fun save(activity: Activity) {
        this.activity = WeakReference(activity)
    }
}
