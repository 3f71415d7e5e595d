/*
 * Keeps the parent's width spec but always swaps out the height spec, so a parent that imposes an
 * exact height cannot limit this list.
 */
package com.oplus.pay.subscription.ui.pullfresh

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * 以一个很大的 AT_MOST 高度测量，让列表按全部内容的高度展开
 * */
class MaxRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : RecyclerView(context, attrs) {


    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        // Shifting right by two keeps the size within MeasureSpec's size bits.
        super.onMeasure(
            widthSpec,
            MeasureSpec.makeMeasureSpec(
                Int.MAX_VALUE shr 2,
                MeasureSpec.AT_MOST
            )
        )
    }
}
