/*
 * Builds one list row per CoCoinRechargeInfo, and each row is itself a RecyclerView that shows
 * that entry's details. When no view is recycled, getView inflates a RecyclerView and stores a
 * RecyclerViewHolder in its tag. On every call it binds a new CoCoinRechargeBillAdapter to a list
 * made of an optional month header followed by the entry's detail items. Taps on those items reach
 * the listener passed in at construction.
 */
package com.oplus.pay.subscription.ui.recharge.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.recyclerview.widget.RecyclerView
import com.oplus.pay.R
import com.oplus.pay.subscription.model.response.CoCoinRechargeDetail
import com.oplus.pay.subscription.model.response.CoCoinRechargeInfo
import com.oplus.pay.ui.util.UiHelper

internal class CoCoinRechargeAdapter(
        mContext: Context,
        private val listData: ArrayList<CoCoinRechargeInfo>,
        private val onItemClickListener: (CoCoinRechargeDetail) -> Unit
) : BaseAdapter() {

    private val inflater = LayoutInflater.from(mContext)

    /**
     * Indexes straight into listData, so a position outside 0 until size throws
     * IndexOutOfBoundsException.
     */
    fun getRechargeInfo(i: Int): CoCoinRechargeInfo {
        return listData[i]
    }

    override fun getCount(): Int {
        return listData.size
    }

    override fun getItem(i: Int): Any {
        return getRechargeInfo(i)
    }

    /**
     * The row id is only the position, so ids do not follow an entry when listData is reordered.
     */
    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun getView(i: Int, view: View?, viewGroup: ViewGroup): View {
        val itemView: View
        // A recycled view is trusted to carry a RecyclerViewHolder in its tag; any other tag gives
        // a null holder, and the view is returned without being rebound.
        val holder =
                if (view == null) {
                    val recyclerView = inflater.inflate(
                            R.layout.opay_ft_pay_subscription_opay_paysub_common_recyclerview,
                            viewGroup,
                            false
                    ) as RecyclerView
                    val recyclerViewHolder = RecyclerViewHolder(recyclerView)
                    recyclerView.tag = recyclerViewHolder
                    itemView = recyclerView
                    recyclerViewHolder
                } else {
                    itemView = view
                    view.tag as? RecyclerViewHolder
                }

        val info = listData[i]

        // For example, an entry with a month and two detail items gives three elements with the
        // header first, while an entry with both fields null gives an empty list.
        val dataList: ArrayList<CoCoinRechargeDetail> = ArrayList()
        info.month?.let { dataList.add(CoCoinRechargeDetail(it)) }
        info.detailList?.let { dataList.addAll(it) }

        // The nested adapter is recreated on every bind, and each one gets the same
        // onItemClickListener.
        holder?.getRecyclerView()?.let {
            val adapter = CoCoinRechargeBillAdapter(onItemClickListener)
            UiHelper.apply {
                // The nested list is configured through UiHelper before the adapter and its data
                // are attached.
                setupRecyclerView(it)
                disableScroll(it)
            }
            it.adapter = adapter
            (it.adapter as CoCoinRechargeBillAdapter).submitList(dataList)
        }
        return itemView
    }
}
