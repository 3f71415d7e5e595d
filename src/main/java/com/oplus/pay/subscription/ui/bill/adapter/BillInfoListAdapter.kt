/*
 * Adapts a list of BillInfo months to ListView rows, each row being a non-scrolling RecyclerView
 * that shows one month. getView turns a BillInfo into a flat list, with a BillDetail built from
 * the month first and then its orders. It hands that list to a freshly made BillAdapter, which
 * forwards clicks to the two lambdas given here.
 */
package com.oplus.pay.subscription.ui.bill.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.recyclerview.widget.RecyclerView
import com.oplus.pay.R
import com.oplus.pay.subscription.model.response.BillDetail
import com.oplus.pay.subscription.model.response.BillInfo
import com.oplus.pay.ui.util.UiHelper

/**
 * 展示账单数据使用
 */
class BillInfoListAdapter(
    mContext: Context,
    data: ArrayList<BillInfo>,
    private val onItemHeadClickListener: (String) -> Unit,
    private val onItemClickListener: (BillDetail) -> Unit,
) : BaseAdapter() {

    /**
     * Keeps the caller's list by reference rather than copying it.
     */
    private val listData: ArrayList<BillInfo> = data

    private val inflater: LayoutInflater

    init {
        inflater = LayoutInflater.from(mContext)
    }

    fun getBillInfo(position: Int): BillInfo = listData[position]

    override fun getCount(): Int = listData.size

    override fun getItem(position: Int): Any {
        return getBillInfo(position)
    }

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: BillListHolder?
        val view: View
        // A new row is inflated and its holder stored in the tag. A recycled row reads the holder
        // back, and a tag of another type leaves the row unbound.
        if (convertView == null) {
            view = inflater.inflate(
                R.layout.opay_ft_pay_subscription_opay_paysub_common_recyclerview,
                parent,
                false
            )
            holder = BillListHolder(view as RecyclerView)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as? BillListHolder
        }

        val billInfo = listData[position]

        val mylist = ArrayList<BillDetail>()
        billInfo.month?.let {
            // Without a month no header entry is added, and a null order list adds nothing.
            mylist.add(BillDetail(it))
        }
        val list = billInfo.orderInfoList
        if (list != null) {
            mylist.addAll(list)
        }

        holder?.recyclerView?.let {
            val billAdapter = BillAdapter(onItemHeadClickListener, onItemClickListener)
            UiHelper.disableScroll(it)
            it.adapter = billAdapter
            (it.adapter as BillAdapter).submitList(mylist)
        }

        return view
    }

}
