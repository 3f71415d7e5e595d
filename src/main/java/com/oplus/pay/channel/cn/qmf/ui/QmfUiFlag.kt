/*
 * Wraps one immutable Boolean, read through the enabled property.
 */
package com.oplus.pay.channel.cn.qmf.ui

class QmfUiFlag(val enabled: Boolean)
