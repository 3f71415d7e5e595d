/*
 * Runs an auto-debit step driven by JSON handed in through the launching intent. On creation,
 * parseDebitInfo fills the view model's debitInfo and, when the sign result carries a channelUrl,
 * decodes that URL string as a string-to-string map into extraParams. Only a non-null debitInfo
 * leads to a DouYinAutoDebitObserver being attached to the lifecycle; it gets the activity through
 * a SoftReference and shares the view model. onDestroy detaches that observer again.
 */
package com.oplus.pay.channel.cn.douyin.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.google.gson.reflect.TypeToken
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.channel.cn.douyin.model.ChannelDebitInfo
import com.oplus.pay.channel.cn.douyin.observer.DouYinAutoDebitObserver
import com.oplus.pay.channel.cn.douyin.viewmodel.ObriTroAutoDebitViewModel
import com.oplus.pay.ui.BaseActivity
import json.GsonHolder
import java.lang.ref.SoftReference

class DouYinAutoDebitActivity: BaseActivity() {
    /**
     * Created on first access on the main thread, so it needs no synchronisation.
     */
    private val viewModel: ObriTroAutoDebitViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(this).get(ObriTroAutoDebitViewModel::class.java)
    }

    /**
     * Stays null when debit info could not be parsed, which onDestroy relies on.
     */
    private var observer: DouYinAutoDebitObserver? = null

    private fun parseDebitInfo(){
        // A missing extra is passed to Gson as an empty string, and any parse exception is logged
        // and stored as null.
        viewModel.debitInfo.value = try {
            GsonHolder.gson.fromJson<ChannelDebitInfo>(
                intent.extras?.getString(
                    "extra_auto_debit_info_params"
                ) ?: "",
                object : TypeToken<ChannelDebitInfo>() {}.type
            )
        } catch (e: Exception) {
            PayLogUtil.logError(e.message)
            null
        }

        //解析params
        viewModel.debitInfo.value?.signResult?.channelUrl?.let {
            // Only assigned when channelUrl is non-null, so a missing URL leaves extraParams
            // unchanged rather than clearing it.
            viewModel.extraParams = try {
                GsonHolder.gson.fromJson<Map<String, String>>(it, object : TypeToken<Map<String, String>>() {}.type)
            } catch (e: Exception) {
                PayLogUtil.logError(e.message)
                null
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parseDebitInfo()

        // Without parsed debit info no observer is registered, so the auto-debit flow never starts
        // from this screen.
        if (viewModel.debitInfo.value != null) {
            PayLogUtil.logInfoWithTag("DouYinAutoDebitActivity", "add DouYinAutoDebitObserver Observer")
            observer = DouYinAutoDebitObserver(SoftReference(this), viewModel)
            lifecycle.addObserver(observer!!)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Safe-call because observer is only set when debit info was parsed.
        observer?.let { lifecycle.removeObserver(it) }
    }

    companion object {

        fun start(context: Context, bundle: Bundle) {
            Intent(context, DouYinAutoDebitActivity::class.java)
                .apply {
                    putExtras(bundle)
                    // A non-Activity context has no task to join, so Android requires NEW_TASK to
                    // start an activity from it.
                    if (context !is Activity) {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                }
                .also { context.startActivity(it) }
        }
    }
}
