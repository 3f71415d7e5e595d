/*
 * Hosts the auto-debit step: on creation it copies the launch extras into a
 * UnionpayAutoDebitViewModel, then attaches exactly one lifecycle observer, or none, to drive the
 * rest of the flow. If the extras ask for an app-install check, a UnionpayAppInstallObserver is
 * attached. Otherwise a UnionpayAutoDebitObserver is attached, but only when the debit info JSON
 * parsed. Both observers share the same view model and get the activity through a SoftReference. A
 * light/dark mode change resets the install observer's handler.
 */
package com.oplus.pay.channel.cn.unipay.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import checkinstall.CheckAppInstallSourceData
import com.google.gson.reflect.TypeToken
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.channel.cn.unipay.model.ChannelDebitInfo
import com.oplus.pay.channel.cn.unipay.model.TicketInfo
import com.oplus.pay.channel.cn.unipay.observer.UnionpayAppInstallObserver
import com.oplus.pay.channel.cn.unipay.observer.UnionpayAutoDebitObserver
import com.oplus.pay.channel.cn.unipay.viewmodel.UnionpayAutoDebitViewModel
import com.oplus.pay.ui.BaseActivity
import java.lang.ref.SoftReference
import json.GsonHolder

class UnionpayAutoDebitChannelActivity : BaseActivity(){

    companion object Launcher {
        private const val TAG = "UnionpayAutoDebitChannelActivity"

        /**
         * Copies the caller's bundle into the intent unchanged. FLAG_ACTIVITY_NEW_TASK is added
         * only for a non-Activity context, because Android refuses to start an activity from such
         * a context without it.
         */
        fun start(context: Context, bundle: Bundle) {
            val intent = Intent(context, UnionpayAutoDebitChannelActivity::class.java).apply {
                putExtras(bundle)
                if (context !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
            context.startActivity(intent)
        }
    }

    /**
     * ViewModelProvider scopes the view model to this activity, so its state outlives
     * configuration changes. NONE skips locking, since it is only read from lifecycle callbacks on
     * the main thread.
     */
    private val viewModelLazy: Lazy<UnionpayAutoDebitViewModel> = lazy(mode = LazyThreadSafetyMode.NONE) {
        ViewModelProvider(this).get(UnionpayAutoDebitViewModel::class.java)
    }
    /**
     * onCreate fills at most one of these two fields; the other stays null.
     */
    private var autoDebitObserver: UnionpayAutoDebitObserver? = null
    private var appInstallObserver: UnionpayAppInstallObserver? = null

    private fun getViewModel(): UnionpayAutoDebitViewModel {
        return viewModelLazy.value
    }

    /**
     * Must run before onCreate reads queryResult and debitInfo, since those values decide which
     * observer gets attached.
     */
    private fun loadIntentData() {
        // 加载CheckAppInstallSourceData
        intent.extras?.let {
            // Only runs when the intent has extras; a missing boolean reads as false, so no
            // install check is done.
            getViewModel().queryResult.value = CheckAppInstallSourceData(
                needCheck = it.getBoolean("extra_auto_debit_check_app_install"),
                processToken = it.getString("subscriber_unique_identifier"),
                channelAppPkg = it.getString("extra_auto_debit_channel_app_pkg_info")
            )
        }

        // A missing extra becomes "", for which Gson returns null; malformed JSON throws and is
        // logged, so debitInfo ends up null either way.
        val debitInfoJson = intent.extras?.getString("extra_auto_debit_info_params") ?: ""
        getViewModel().debitInfo.value = try {
            GsonHolder.gson.fromJson<ChannelDebitInfo>(debitInfoJson, object : TypeToken<ChannelDebitInfo>() {}.type)
        } catch (e: Exception) {
            PayLogUtil.d(e.message)
            null
        }

        // The channelUrl text is parsed as TicketInfo JSON; if it is absent, ticketInfo stays
        // null.
        val channelUrl = getViewModel().debitInfo.value?.signResult?.channelUrl ?: ""
        val ticketInfo: TicketInfo? = try {
            GsonHolder.gson.fromJson<TicketInfo>(channelUrl, object : TypeToken<TicketInfo>() {}.type)
        } catch (e: Exception) {
            PayLogUtil.d(e.message)
            null
        }
        getViewModel().ticketInfo = ticketInfo
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Keeps only the night-mode bits of uiMode, so UI_MODE_NIGHT_UNDEFINED falls through
        // without action.
        val currentNightMode = newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK
        when (currentNightMode) {
            Configuration.UI_MODE_NIGHT_NO, Configuration.UI_MODE_NIGHT_YES -> {
                PayLogUtil.logInfoWithTag(TAG,"onUpdateView")
                // Safe-call chain: nothing happens when the install-check path was not taken.
                appInstallObserver?.appInstallHandler?.reset()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadIntentData()
        
        val queryResult = getViewModel().queryResult.value
        // Comparing with true also treats a null queryResult (no extras) as "no check".
        if (queryResult?.needCheck == true) {
            UnionpayAppInstallObserver(SoftReference(this), getViewModel()).let {
                appInstallObserver = it
                lifecycle.addObserver(it)
            }
        } else {
            // With needCheck false and no parsed debit info, no observer is attached and the
            // activity does nothing further.
            getViewModel().debitInfo.value?.let {
                PayLogUtil.logInfoWithTag(TAG,"add UnionpayAutoDebitChannelActivity Observer")
                UnionpayAutoDebitObserver(SoftReference(this), getViewModel()).let {
                    autoDebitObserver = it
                    lifecycle.addObserver(it)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (autoDebitObserver != null) {
            lifecycle.removeObserver(autoDebitObserver!!)
        }
    }
}
