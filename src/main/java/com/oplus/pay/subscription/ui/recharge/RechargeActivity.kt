/*
 * Launches the recharge screen: it copies the intent extras into two activity-scoped ViewModels,
 * sets the container layout and places a ReChargeFragment in it. The fragment reads the same
 * ViewModel instances.
 */
package com.oplus.pay.subscription.ui.recharge

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.oplus.pay.R
import com.oplus.pay.basic.util.ui.WindowInsetsUtil
import com.oplus.pay.subscription.MenuExtra
import com.oplus.pay.subscription.model.SubscriptionExtra
import com.oplus.pay.subscription.viewmodel.CoCoinDetailViewModel
import com.oplus.pay.subscription.viewmodel.SubscriptionViewModel
import com.oplus.pay.ui.BaseActivity

/**
 * 充值的入口Activity
 * 负责接收启动参数，并显示充值主界面[ReChargeFragment]
 */
class RechargeActivity : BaseActivity() {

    /**
     * The launching code must use these keys for its extras. A missing key, or a value of another
     * type, leaves the matching LiveData value null.
     */
    companion object {
        /** 用于获取Intent传递参数的键 */
        private const val KEY_EXTRA_RECHARGE = "key_extra_recharge_info"
        /** 用于获取Intent传递参数的键 */
        private const val EXTRA_MENU = "extra_menu"
        /** 用于获取Intent传递参数的键 */
        private const val KEY_EXTRA_COIN_BALANCE = "key_extra_coin_balance"

    }

    // ----------- 懒加载ViewModel实例 ------------
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) { ViewModelProvider(this)[CoCoinDetailViewModel::class.java] }
    /**
     * LazyThreadSafetyMode.NONE skips synchronization, so these must only be accessed from the
     * main thread, as onCreate does.
     */
    private val subscriptionViewModel by lazy(LazyThreadSafetyMode.NONE) { ViewModelProvider(this)[SubscriptionViewModel::class.java] }

    /**
     * 处理系统栏的适配
     */
    private fun adjustSystemBars() {
        // Insets are adapted only under full-screen gesture navigation; otherwise the default
        // system bar handling is kept.
        if (WindowInsetsUtil.isFullScreenGesture(this)) {
            WindowInsetsUtil.adaptSystemBars(this)
        }
    }

    @SuppressLint("CommitTransaction")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Extras are stored before the fragment is added, so ReChargeFragment finds them when it
        // builds its toolbar. The string under KEY_EXTRA_COIN_BALANCE goes into lastToken. The
        // fragment is added with replace on every onCreate, so a recreated activity swaps in a
        // fresh ReChargeFragment, and commitAllowingStateLoss does not throw if state was already
        // saved.
        super.onCreate(savedInstanceState)

        //  在Activity创建时立即处理启动参数
        intent.extras?.let { extras ->
            // 从Intent中获取`SubscriptionExtra`对象并存入ViewModel
            viewModel.subscriptionExtra.value = extras.getSerializable(KEY_EXTRA_RECHARGE) as? SubscriptionExtra
            // 获取并存储订阅菜单数据
            subscriptionViewModel.menuExtra.value = extras.getSerializable(EXTRA_MENU) as? MenuExtra
            // 从Intent中获取可币余额并存入ViewModel
            viewModel.lastToken.value = extras.getString(KEY_EXTRA_COIN_BALANCE)
        }

        // 设置Activity的布局
        setContentView(R.layout.opay_ft_pay_subscription_opay_paysub_layout_recharge_container)

        // 动态添加ReChargeFragment到Activity中
        supportFragmentManager.beginTransaction()
            .replace(R.id.opay_paysub_recharge_pay_container, ReChargeFragment())
            .commitAllowingStateLoss()

        // 处理系统栏的适配
        adjustSystemBars()

    }

}
