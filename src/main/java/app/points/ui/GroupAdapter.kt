/*
 * Backs a list of point groups in which each row is a RecyclerView that is inflated once, tagged
 * with a GroupHolder, and given a fresh PointAdapter on every bind. getView flattens a Group into
 * a Credit list: first an entry built from month and the group totals, then creditsList. Each
 * method except getItemId first hands its arguments to PatchProxy with the shared
 * changeQuickRedirect, and returns that result when isSupported is true.
 */
package app.points.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.recyclerview.widget.RecyclerView
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.R
import com.oplus.pay.subscription.model.response.Credit
import com.oplus.pay.subscription.model.response.Group
import com.oplus.pay.ui.util.UiHelper

internal class GroupAdapter(context: Context, private val groups: ArrayList<Group>) :
    BaseAdapter() {
    private val inflater: android.view.LayoutInflater

    init {
        this.inflater = android.view.LayoutInflater.from(context)
    }

    fun getGroup(position: Int): Group {
        val result = PatchProxy.proxy(arrayOf<Any?>(position), this, changeQuickRedirect, false, 13705, arrayOf<Class<*>>(Integer.TYPE), Group::class.java)
        if (result.isSupported) {
            return result.result as Group
        }

        return groups[position]
    }

    override fun getCount(): Int {
        val result = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 13704, arrayOf<Class<*>>(), Integer.TYPE)
        if (result.isSupported) {
            return result.result as Int
        }

        return groups.size
    }

    override fun getItem(position: Int): Any {
        val result = PatchProxy.proxy(arrayOf<Any?>(position), this, changeQuickRedirect, false, 13707, arrayOf<Class<*>>(Integer.TYPE), Any::class.java)
        if (result.isSupported) {
            return result.result
        }

        return getGroup(position)
    }

    override fun getItemId(position: Int): Long {
        // Row ids are just positions, so an id stays stable only while groups keeps its order.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val result = PatchProxy.proxy(arrayOf<Any?>(position, convertView, parent), this, changeQuickRedirect, false, 13706, arrayOf<Class<*>>(Integer.TYPE, View::class.java, ViewGroup::class.java), View::class.java)
        if (result.isSupported) {
            return result.result as View
        }

        var convertView = convertView
        var holder: GroupHolder?
        if (convertView == null) {
            convertView = inflater
                .inflate(R.layout.opay_ft_pay_subscription_opay_paysub_common_recyclerview, parent, false) as RecyclerView
            holder = GroupHolder(convertView)
            convertView.tag = holder
        } else {
            val tag = convertView.tag
            // A reused view whose tag is not a GroupHolder leaves holder null, and the row is then
            // returned without rebinding.
            holder = if (tag is GroupHolder) {
                tag
            } else {
                null
            }
        }

        val group = groups[position]
        // Example: month set with a creditsList of three gives four entries, the month entry
        // first; month and creditsList both null give an empty list.
        val creditList = arrayListOf<Credit>()
        group.month?.let {
            creditList.add(
                Credit(
                    it,
                    group.addTotAmount,
                    group.subTotAmount
                )
            )
        }
        group.creditsList?.let {
            creditList.addAll(it)
        }

        holder?.apply {
            // A new PointAdapter is attached on every bind and replaces whatever the reused
            // RecyclerView showed before.
            val pointAdapter = PointAdapter()
            UiHelper.disableScroll(recyclerView)
            recyclerView.adapter = pointAdapter
            (recyclerView.adapter as PointAdapter).submitList(creditList)
        }

        return convertView
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
