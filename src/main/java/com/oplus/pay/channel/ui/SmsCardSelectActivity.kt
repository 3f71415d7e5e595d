/*
 * Hosts the SMS card selection screen. It reads a merchant string and a screen-type string from
 * the launch extras and enters "across mode" only when a marketing cache exists for them and the
 * build is not the China flavor. Across mode picks the across fragment, sets the window to full
 * screen and locks orientation; otherwise it shows the standard fragment. The fragment reports
 * back through a fragment result, and the activity turns that into its own result code (513 with
 * an amount, 514 for cancel) and finishes.
 */
package com.oplus.pay.channel.ui

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.ui.StatusBarUtil
import com.oplus.pay.basic.util.ui.WindowInsetsUtil
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.marketing.MarketingManager
import com.oplus.pay.ui.BaseActivity

class SmsCardSelectActivity : BaseActivity() {

    /**
     * Falls back to an empty string when the extras or the key are missing; the extras are read
     * only on first use.
     */
    private val merchantInfo by lazy {
        intent.extras?.getString("key_merchant_info") ?: ""
    }

    private val screenType by lazy {
        intent.extras?.getString("key_screen_type") ?: ""
    }

    override fun canChangeOrientation(): Boolean {
        return !isAcrossMode()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // A recreated instance is finished at once instead of being rebuilt, so no fragment state
        // is ever restored.
        if (bundle != null) {
            PayLogUtil.logErrorWithTag("SmsCardSelectActivity", "savedInstanceState not null finish")
            finish()
            return
        }
        if (isAcrossMode()) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }
        setContentView(R.layout.opay_ft_channel_manager_api_activity_sms_card_select)
        setupStatusBar()
        initView()
    }

    private fun setupStatusBar() {
        if (WindowInsetsUtil.isFullScreenGesture(this)) {
            WindowInsetsUtil.adaptSystemBars(this)
        } else {
            StatusBarUtil.applyStatusBarStyle(this)
        }
    }

    private fun initView() {
        val fragment = when {
            isAcrossMode() -> {
                SmsCardSelectAcrossFragment.newInstance(intent.extras)
            }
            else -> {
                SmsCardSelectFragment.newInstance(intent.extras)
            }
        }
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.sms_card_select_container,
                fragment,
            )
            .disallowAddToBackStack()
            .commit()
        // A fragment must post its result under this request key for the activity to finish with a
        // result.
        supportFragmentManager?.setFragmentResultListener(
            "sms_card_select_request_key",
            this
        ) { requestKey, bundle ->
            handleResult(this, requestKey, bundle)
        }
    }

    private fun handleResult(activity: SmsCardSelectActivity, requestKey: String, bundle: Bundle) {
        // A missing action key reads as 0, and any code other than 513 or 514 is ignored, which
        // leaves the activity open.
        when (bundle.getInt("sms_card_select_action_result_extra")) {
            514 -> {
                activity.finishWithCancel()
            }

            513 -> {
                // An absent amount becomes an empty string, so the caller still receives the
                // extra.
                val amount = bundle.getString("key_card_amount", "")
                activity.finishWithAmount(amount)
            }
        }
    }

    private fun finishWithAmount(amount: String) {
        val intent = Intent()
        intent.putExtra("key_card_amount", amount)
        // The fragment's action code is reused as the activity result code, so callers check 513
        // and 514 too.
        setResult(513, intent)
        finish()
    }

    private fun finishWithCancel() {
        setResult(514, Intent())
        finish()
    }

    override fun onBackPressed() {
        // The cancel result is set before the default back handling runs.
        finishWithCancel()
        super.onBackPressed()
    }

    /**
     * For example, a cached promotion on the China flavor gives false, so the standard fragment is
     * shown and orientation can change.
     */
    private fun isAcrossMode(): Boolean {
        val hasPromotion = MarketingManager.hasMarketingCache(
            screenType,
            merchantInfo
        )
        return (hasPromotion) && (!BizHelper.isFlavorChina())
    }

    companion object
}
