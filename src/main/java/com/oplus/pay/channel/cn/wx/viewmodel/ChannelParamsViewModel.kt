/*
 * Keeps the open-channel request parameters in a LiveData that starts out null, so observers get
 * no value until one is set.
 */
package com.oplus.pay.channel.cn.wx.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.oplus.pay.channel.model.request.OpenChannelParams

class ChannelParamsViewModel : ViewModel() {
    val channelParams = MutableLiveData<OpenChannelParams>(null)
    private val _canceledLiveData = MutableLiveData(false)
    private val _replenishLiveData = MutableLiveData(false)
}
