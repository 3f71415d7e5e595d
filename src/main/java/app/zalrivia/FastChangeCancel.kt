/*
 * Declares only a shared Robust patch hook in its companion object, with no other members.
 */
package app.zalrivia

import com.meituan.robust.ChangeQuickRedirect

class FastChangeCancel {
    companion object {
        @JvmField var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
