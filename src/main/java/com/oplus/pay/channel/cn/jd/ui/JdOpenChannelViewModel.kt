/*
 * A ViewModel that keeps one late-initialized string across configuration changes, and reading it
 * before it is assigned throws.
 */
package com.oplus.pay.channel.cn.jd.ui

import androidx.lifecycle.ViewModel

class JdOpenChannelViewModel : ViewModel() {
    // 拉起三方app所需要参数
    lateinit var openChannelParams: String
}
