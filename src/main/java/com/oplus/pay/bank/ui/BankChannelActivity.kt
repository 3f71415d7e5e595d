/*
 * Hosts the bank card flow in a navigation host and passes launch data to the fragments through a
 * shared ViewModel. onCreate applies open-slide transitions and the status bar style, inflates the
 * binding and sets a light background. It then copies each present intent extra into that
 * ViewModel's LiveData. When a channelTradeToken extra is present, it dims the background and goes
 * straight to the SMS verification destination. finish plays the matching close-slide transition.
 */
package com.oplus.pay.bank.ui

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.navOptions
import app.analytics.PayTrackingEvents
import pay.bank.binding.BankChannelOperatorBinding
import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.R
import com.oplus.pay.bank.viewmodel.BankChannelViewModel
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.ui.StatusBarUtil
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.ui.BaseActivity
import com.platform.usercenter.trace.rumtime.AutoTrace

@Route(path = "/Bank/operator")
class BankChannelActivity : BaseActivity() {

    private val _binding: BankChannelOperatorBinding by lazy {
        BankChannelOperatorBinding.inflate(layoutInflater)
    }
    private val _viewmodel: BankChannelViewModel by lazy {
        ViewModelProvider(this).get(BankChannelViewModel::class.java)
    }
    /**
     * Navigating with these options pops the back stack to inputBankNoFragment but keeps it
     * (inclusive is false), so pressing back from the target returns there with the close-slide
     * animations.
     */
    private val withAnimOptions: NavOptions = navOptions {
        // 在这里配置目标Fragment的动画
        popUpTo(R.id.inputBankNoFragment) {
            inclusive = false
        }
        anim {
            enter = R.anim.coui_open_slide_enter
            exit = R.anim.coui_open_slide_exit
            popEnter = R.anim.coui_close_slide_enter
            popExit = R.anim.coui_close_slide_exit
        }
    }

    private fun readIntentExtras() {
        // Each extra is optional: an absent extra leaves its LiveData unset rather than setting it
        // to null.
        intent.getStringExtra("payRequestId")?.let {
            _viewmodel.smsCodeLiveDataMerge.value = it
        }

        // The unchecked cast throws ClassCastException if the serializable extra is not a BizExt.
        intent.getSerializableExtra("bizExtra")?.let {
            _viewmodel.bizExtLiveData.value = it as BizExt
        }
        intent.getStringExtra("phoneNo")?.let {
            _viewmodel.phoneLiveData.value = it
        }
        intent.getStringExtra("channelId")?.let {
            _viewmodel.cvv2LiveData.value = it
        }
        intent.getStringExtra("channelRouteId")?.let {
            _viewmodel.channelRouteIdLivedata.value = it
        }
        // Before navigating, loading is hidden and the background dimmed, so the verification
        // screen opens over the darker color.
        intent.getStringExtra("channelTradeToken")?.let {
            _viewmodel.smsCodeLiveData.value = it
            _viewmodel.showLoading.value = false
            setBackgroundDimmed()
            // Relies on setContentView having run in onCreate before readIntentExtras; otherwise
            // the nav host fragment is not yet found and the cast fails.
            val nav = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
            nav.navController.navigate(R.id.bankPaySMSVerfiyFragment, Bundle(), withAnimOptions)
        }

        intent.getSerializableExtra("orderinfo")?.let {
            _viewmodel.orderInfoLiveData.value = it as OrderInfo
        }
    }

    private fun applyNavigationBarColor() {
        window.navigationBarColor = resources?.getColor(R.color.opay_lib_ui_bg_window)!!
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.opay_lib_ui_close_slide_enter, R.anim.opay_lib_ui_close_slide_exit)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PayLogUtil.logDebugWithTag("BankChannelActivity", "BankChannelActivity onCreate is doing")
        StatusBarUtil.applyStatusBarStyle(this)
        overridePendingTransition(R.anim.opay_lib_ui_open_slide_enter, R.anim.opay_lib_ui_open_slide_exit)
        setContentView(_binding.root)
        resources?.getColor(R.color.opay_lib_ui_color_fafafa)?.apply {
            _binding.background.setBackgroundColor(this)
        }
        readIntentExtras()
        // The value was set synchronously by readIntentExtras, so the show event is uploaded only
        // when the bizExtra extra was supplied.
        _viewmodel.bizExtLiveData.value?.let {
            AutoTrace.get().upload(
                PayTrackingEvents.cardAddShowParams(
                    it.countryCode,
                    it.source,
                    it.partnerOrder,
                    it.processToken,
                    it.partnerCode
                )
            )
        }
        applyNavigationBarColor()
    }

    /**
     * 背景颜色变深
     */
    fun setBackgroundDimmed() {
        // Replaces the light background set in onCreate; the color is applied only when resources
        // is non-null.
        resources?.getColor(R.color.opay_lib_ui_color_black_alpha_60)?.apply {
            _binding.background.setBackgroundColor(this)
        }
    }

    companion object
}
