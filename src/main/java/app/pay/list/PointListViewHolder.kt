/*
 * Creates RecyclerView holders that inflate the pointlist commonview layout and mirrors
 * HeadViewHolder apart from that layout and the method number. The constructor is private, so
 * instances come only through the static factory. create asks Robust's PatchProxy first, returns
 * its result when the proxy reports the call as supported, and otherwise inflates and wraps the
 * view. For the COUIRecyclerView.c_2 overrides, a() is fixed at false and the others forward this
 * holder to i_2.
 */
package app.pay.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.i_2
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.oplus.pay.R

class PointListViewHolder private constructor(itemView: View, viewType: Int) : RecyclerView.ViewHolder(itemView),
    COUIRecyclerView.c_2 {
    override fun a(): Boolean {
        return false
    }

    override fun c(): Int {
        return i_2.c(this)
    }

    override fun d(): View? {
        return i_2.b(this)
    }

    override fun e(): View? {
        return i_2.d(this)
    }

    override fun g(): Int {
        return i_2.e(this)
    }

    class PointListViewHolderFactory {
        fun create(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // The arguments, parameter types and return type passed here must match create's
            // signature.
            val result: PatchProxyResult = PatchProxy.proxy(
                arrayOf<Any>(parent, viewType),
                this,
                changeQuickRedirect,
                false,
                13709,
                arrayOf<Class<*>?>(
                    ViewGroup::class.java, Int::class.javaPrimitiveType
                ),
                RecyclerView.ViewHolder::class.java
            )
            if (result.isSupported) {
                return result.result as RecyclerView.ViewHolder
            }
            // attachToRoot is false because RecyclerView adds holder views itself. The parent
            // still provides the layout params.
            val itemView = LayoutInflater.from(parent.context).inflate(
                R.layout.opay_ft_pay_subscription_opay_paysub_pointlist_commonview, parent, false
            )
            return PointListViewHolder(itemView, viewType)
        }

        companion object {
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
        @JvmField
        val factory: PointListViewHolderFactory = PointListViewHolderFactory()
    }
}
