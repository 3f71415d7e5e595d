/*
 * Starts the Alipay auto-debit flow. It copies an app-install check request and a JSON-encoded
 * ChannelDebitInfo from the launch extras into AlipayAutoDebitViewModel, then attaches one
 * observer chosen from that state. When needCheck is true, the install-check observer runs.
 * Otherwise the auto-debit observer runs, but only if the JSON parsed into debit info. If neither
 * applies, no observer is attached.
 */
package com.oplus.pay.channel.cn.ali.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.google.gson.reflect.TypeToken
import app.installcheck.CheckAppInstallSourceData
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.channel.cn.ali.model.ChannelDebitInfo
import com.oplus.pay.channel.cn.ali.observer.AlipayAppInstallObserver
import com.oplus.pay.channel.cn.ali.observer.AlipayAutoDebitObserver
import com.oplus.pay.channel.cn.viewmodel.AlipayAutoDebitViewModel
import com.oplus.pay.ui.BaseActivity
import json.GsonHolder
import java.lang.ref.SoftReference

class AlipayAutoDebitActivity : BaseActivity() {

    private val viewModel: AlipayAutoDebitViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(this).get(AlipayAutoDebitViewModel::class.java)
    }
    /**
     * Holds the auto-debit observer so onDestroy can remove it. It stays null on the install-check
     * path and when no debit info was parsed.
     */
    private var autoDebitObserver: AlipayAutoDebitObserver? = null

    companion object {
        fun start(context: Context, bundle: Bundle) {
            val intent = Intent(context, AlipayAutoDebitActivity::class.java)
            intent.putExtras(bundle)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        private const val TAG = "AlipayAutoDebitActivity"
        private const val EXTRA_AUTO_DEBIT_CHECK_APP_INSTALL = "extra_auto_debit_check_app_install"
        private const val EXTRA_SUBSCRIBER_UNIQUE_IDENTIFIER = "subscriber_unique_identifier"
        private const val EXTRA_AUTO_DEBIT_CHANNEL_APP_PKG_INFO = "extra_auto_debit_channel_app_pkg_info"
        private const val EXTRA_AUTO_DEBIT_INFO_PARAMS = "extra_auto_debit_info_params"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadAutoDebitInfo()
        // Reads the value loadAutoDebitInfo has just set, which works because setting value is
        // synchronous on the main thread.
        val result = viewModel.result.value
        if (result?.needCheck == true) {
            // need check app install
            lifecycle.addObserver(AlipayAppInstallObserver(SoftReference(this), viewModel))
        } else if (viewModel.debitInfo.value != null) {
            PayLogUtil.logInfoWithTag(TAG, "add AlipayAutoDebitActivity Observer")
            AlipayAutoDebitObserver(SoftReference(this), viewModel).also {
                autoDebitObserver = it
                lifecycle.addObserver(it)
            }
        }
    }

    private fun loadAutoDebitInfo() {
        // With no extras the install-check result is left unassigned, so result may be null and
        // the install check is skipped.
        intent.extras?.apply {
            // getBoolean returns false for a missing key, which means callers that leave out the
            // flag skip the install check.
            viewModel.result.value = CheckAppInstallSourceData(
                getBoolean(EXTRA_AUTO_DEBIT_CHECK_APP_INSTALL),
                getString(EXTRA_SUBSCRIBER_UNIQUE_IDENTIFIER),
                getString(EXTRA_AUTO_DEBIT_CHANNEL_APP_PKG_INFO)
            )
        }
        // A missing params extra becomes an empty string. Gson returns null for empty input, so
        // debitInfo ends up null.
        var paramsJson = intent.extras?.getString(EXTRA_AUTO_DEBIT_INFO_PARAMS) ?: ""

        val type = object : TypeToken<ChannelDebitInfo>() {}.type
        val info = try {
            // Malformed JSON throws, and the exception is caught here so the activity continues
            // with null debit info.
            GsonHolder.gson.fromJson(paramsJson, type) as? ChannelDebitInfo
        } catch (e: Exception) {
            PayLogUtil.logError(e.message)
            null
        }

        viewModel.debitInfo.value = info

        PayLogUtil.logInfoWithTag(TAG, "channelAppInstallCheck:" + viewModel.result.value)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the auto-debit observer only when one was registered.
        if (autoDebitObserver != null) {
            lifecycle.removeObserver(autoDebitObserver!!)
        }
    }
}
