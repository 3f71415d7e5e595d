/*
 * Defines a callback that receives a clicked view together with its BindInfo.
 */
package com.oplus.pay.settings.ui.adapter

import android.view.View
import com.oplus.pay.settings.net.model.BindInfo

interface ItemClickListener {
    fun onItemClick(view: View, info: BindInfo)
}
