/*
 * Routes a quick-pay request to a screen chosen by its scene type. The companion launch packs the
 * scene type and the two extras into an Intent, and onCreate reads them back through initData
 * before calling dispatchScene. The recommend and pay-type list screens are started through
 * resultLauncher, which passes an OK result and its data back to this activity's caller and then
 * finishes. The deeplink scene instead attaches PreBackQuickPayProcessObserver and starts the open
 * flow, using an activity-scoped loading flag so the flow starts only once.
 */
package com.oplus.pay.subscription.ui.out.quick

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.subscription.MenuExtra
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import com.oplus.pay.subscription.model.response.SupportPayment
import com.oplus.pay.subscription.ui.out.observer.PreBackQuickPayProcessObserver
import com.oplus.pay.subscription.ui.out.viewmodel.OutLoadingViewModel
import com.oplus.pay.subscription.ui.out.viewmodel.OutPayViewModel
import com.oplus.pay.subscription.viewmodel.QuickPayViewModel
import com.oplus.pay.subscription.ui.quickpay.QuickPayScene
import com.oplus.pay.ui.BaseActivity
import json.GsonHolder as JsonSerializer
import java.lang.ref.SoftReference
import kotlin.LazyThreadSafetyMode

class PreBackQuickPayHomeActivity : BaseActivity() {

    companion object {
        /**
         * launch target by Intent
         */
        fun launch(
            context: Activity,
            sceneType: String?,
            payExtra: QuickPaySubscriptionExtra?,
            menuExtra: MenuExtra?,
            resultLauncher: ActivityResultLauncher<Intent>?
        ) {
            // 创建Intent
            val intent = Intent(context, PreBackQuickPayHomeActivity::class.java).apply {
                // 设置extra
                putExtra("extra_quick_pay_scene_type", sceneType)
                // initData reads these keys back with getSerializableExtra and safe casts, so a
                // missing or mismatched extra becomes null.
                putExtra("extra_quick_pay_params", payExtra)
                putExtra("extra_menu", menuExtra)
            }
            // 启动Activity
            if (resultLauncher != null) {
                // With a launcher, the started activity's result reaches the caller's callback;
                // without one, the activity starts and no result is delivered.
                resultLauncher.launch(intent)
            } else {
                context.startActivity(intent)
            }
        }
    }

    /**
     * These three fields are filled only by initData and stay null when the Intent lacks the
     * extra.
     */
    private var sceneType: String? = null
    private var payExtra: QuickPaySubscriptionExtra? = null
    private var menuExtra: MenuExtra? = null
    /**
     * These ViewModels are scoped to this activity, so their state, including the loading flag,
     * survives recreation.
     */
    private val shareViewModel: OutPayViewModel by lazy {
        ViewModelProvider(this).get(OutPayViewModel::class.java)
    }
    private val quickPayViewModel: QuickPayViewModel by lazy {
        ViewModelProvider(this).get(QuickPayViewModel::class.java)
    }
    private val quickPaySceneViewModel: OutLoadingViewModel by lazy {
        ViewModelProvider(this).get(OutLoadingViewModel::class.java)
    }
    /**
     * The observer is built on its first access, in deepLinkOpenQuickPay. NONE does no locking,
     * and the only access shown comes from the onCreate path.
     */
    private val quickPayProcessObserver: PreBackQuickPayProcessObserver by lazy(
        LazyThreadSafetyMode.NONE
    ) {
        PreBackQuickPayProcessObserver(
            SoftReference(
                this@PreBackQuickPayHomeActivity
            ),
            this@PreBackQuickPayHomeActivity,
            shareViewModel,
            quickPayViewModel
        )
    }

    /**
     * This is registered as a field initializer because registerForActivityResult must be called
     * before the activity is started.
     */
    private val resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            // Only RESULT_OK is forwarded. Any other result, such as a back press, leaves this
            // activity open.
            if (it.resultCode == RESULT_OK) {
                setResult(RESULT_OK, it.data)
                finish()
                // Passing zeros for both animations makes the close happen without a transition.
                overridePendingTransition(0, 0)
            }
        }


    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        initData()
        // On a first start the bundle is null, so the scene is dispatched. On recreation the child
        // screens are not launched again. The deeplink scene still reruns so the observer is
        // attached again, and the loading flag stops a second start.
        if (bundle == null || sceneType == QuickPayScene.QUICK_PAY_DEEPLINK_SCENE.value) {
            dispatchScene()
        }
    }

    private fun dispatchScene() {
        when (sceneType) {
            QuickPayScene.QUICK_PAY_RECOMMEND_SCENE.value -> {
                PreBackQuickPayRecommendActivity.launch(this, payExtra, menuExtra, sceneType, resultLauncher)
            }

            QuickPayScene.QUICK_PAY_PAY_TYPE_LIST_SCENE.value -> {
                PreBackQuickPayPayTypeListActivity.launch(
                    this,
                    payExtra,
                    menuExtra,
                    sceneType = sceneType,
                    resultLauncher = resultLauncher
                )
            }

            QuickPayScene.QUICK_PAY_DEEPLINK_SCENE.value -> {
                deepLinkOpenQuickPay()
            }

            QuickPayScene.QUICK_PAY_CHANGE_ACCOUNT_SCENE.value -> {
                PreBackQuickPayPayTypeListActivity.launch(
                    this,
                    payExtra,
                    menuExtra,
                    sceneType = sceneType,
                    resultLauncher = resultLauncher
                )
                // Unlike the other launching scenes, this one finishes right away instead of
                // staying open to relay the child's result.
                finish()
            }

            else -> {}
        }
    }

    private fun deepLinkOpenQuickPay() {
        // The observer is added before the empty-code check, so it is attached on every deeplink
        // run.
        lifecycle.addObserver(quickPayProcessObserver)
        val paymentCode = payExtra?.deeplinkPaymentCode
        // A null or empty code ends the flow with RESULT_OK and no data.
        if (paymentCode.isNullOrEmpty()) {
            PayLogUtil.d("deeplinkPaymentCode isNullOrEmpty ")
            setResult(Activity.RESULT_OK)
            finish()
            return
        }
        // Only paymentCode carries a value. The other fields are empty strings and 0, and the
        // object is serialized to JSON for the observer.
        val payment =
            SupportPayment(paymentCode, "", "", "", "", "", 0)
        PayLogUtil.logInfo(
            "startAppInstall:" + quickPaySceneViewModel.loading.value
        )
        // Only start the quick pay flow once per scene view model
        if (quickPaySceneViewModel.loading.value != true) {
            // onOpenStart marks loading as true in an activity-scoped ViewModel, which survives
            // recreation, so a rerun of onCreate skips this call.
            quickPayProcessObserver.startOpenQuickPay(
                this@PreBackQuickPayHomeActivity,
                payment.paymentCode ?: "", JsonSerializer.toJson(payment),
                QuickPayScene.QUICK_PAY_DEEPLINK_SCENE,
                onSignSuccess = {
                    PreBackQuickPayPayTypeListActivity.launch(
                        this,
                        payExtra,
                        menuExtra,
                        true,
                        sceneType,
                        resultLauncher
                    )
                },
                onOpenStart = {
                    quickPaySceneViewModel.loading.value = true
                }
            )
        }
    }

    private fun initData() {
        // Reading all three extras here, before dispatchScene, is what gives the dispatch its
        // scene type and parameters.
        intent?.let {
            sceneType = it.getStringExtra("extra_quick_pay_scene_type")
            payExtra = it.getSerializableExtra("extra_quick_pay_params") as? QuickPaySubscriptionExtra
            menuExtra = it.getSerializableExtra("extra_menu") as? MenuExtra
        }
    }
}
