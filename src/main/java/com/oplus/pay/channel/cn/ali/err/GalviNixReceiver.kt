/*
 * Receives broadcasts of the APP_EXCEPTION_OCCUR action and hands their bizType and exName string
 * extras to the listener passed in at construction. register builds a filter for that one action,
 * registers this receiver on the given context and sets the registered flag. unregister acts only
 * while that flag is set, so calling it before register, or a second time, does nothing. register
 * and unregister should be given the same context.
 */
package com.oplus.pay.channel.cn.ali.err

import galvinix.GalviNixListener
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.oplus.pay.basic.PayLogUtil

/**
 *  支付宝 明示报错 广播接收器
 */
internal class GalviNixReceiver(
    private val mListener: GalviNixListener
) : BroadcastReceiver() {

    companion object {
        private const val TAG = "GalviNixReceiver"
    }

    /**
     * Set by register and cleared by unregister, so unregisterReceiver is called at most once per
     * registration.
     */
    private var registered = false

    private val errorAction = "android.app.intent.action.APP_EXCEPTION_OCCUR"
    private val bizTypeKey = "bizType"
    private val exNameKey = "exName"

    fun register(context: Context) {
        PayLogUtil.logInfoWithTag(TAG, "registerRecv is doing")
        registered = true
        val intentFilter = IntentFilter()
        intentFilter.addAction(errorAction)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(this, intentFilter)
        }
    }

    fun unregister(context: Context) {
        PayLogUtil.logInfoWithTag(TAG, "unregisterRecv is doing isRegistered=$registered")
        if (registered) {
            context.unregisterReceiver(this)
            registered = false
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        val bizType = intent.getStringExtra(bizTypeKey)
        val exName = intent.getStringExtra(exNameKey)
        PayLogUtil.logInfoWithTag(TAG, "onReceive is doing bizType=$bizType exName=$exName")
        // Either extra is null when the broadcast does not carry it, and it is passed on to the
        // listener unchanged.
        mListener.onGalviNixRecv(bizType, exName)
    }
}
