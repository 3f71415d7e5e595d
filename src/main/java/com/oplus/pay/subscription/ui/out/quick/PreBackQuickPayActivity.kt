/*
 * Acts as a pass-through entry screen for the quick pay flow. The start function packs the scene
 * type, menu and params into an intent and launches this activity, and onCreate reads them back
 * and opens the screen for that scene through this activity's own result launcher. When that
 * screen returns, handleResult forwards RESULT_OK with its data and closes this activity, so the
 * caller gets one result for the whole flow. The extra keys written in start must match the keys
 * read in routeByScene.
 */
package com.oplus.pay.subscription.ui.out.quick

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.subscription.MenuExtra
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import com.oplus.pay.subscription.ui.quickpay.QuickPayScene
import com.oplus.pay.ui.BaseActivity

class PreBackQuickPayActivity : BaseActivity() {

    /**
     * It is registered as a property initializer so that it exists before the activity is started,
     * which the activity result API requires.
     */
    private val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handleResult(result)
        }

    private fun handleResult(result: ActivityResult) {
        // Only RESULT_OK is passed back to the caller, along with its data. Any result closes
        // this screen.
        if (result.resultCode == Activity.RESULT_OK) {
            PayLogUtil.logDebug("RESULT_OK")
            setResult(Activity.RESULT_OK, result.data)
        }
        finish()
        // Zero for both animations closes the screen instantly, with no exit transition.
        overridePendingTransition(0, 0)
    }

    private fun routeByScene() {
        intent?.let {
            val quickPayScene = it.getStringExtra("extra_quick_pay_scene_type")
            // A missing or wrongly typed extra becomes null through the safe cast and is passed on
            // as null.
            val extra = it.getSerializableExtra("extra_quick_pay_params") as? QuickPaySubscriptionExtra
            val menu = it.getSerializableExtra("extra_menu") as? MenuExtra

            // The recommend and pay type list scenes get their own screens. Deeplink, change
            // account, an unknown value or a null scene all open the home screen.
            when (quickPayScene) {
                QuickPayScene.QUICK_PAY_RECOMMEND_SCENE.value -> {
                    PreBackQuickPayRecommendActivity.launch(
                        this,
                        extra,
                        menu,
                        quickPayScene,
                        resultLauncher
                    )
                }

                QuickPayScene.QUICK_PAY_PAY_TYPE_LIST_SCENE.value -> {
                    PreBackQuickPayPayTypeListActivity.launch(
                        this,
                        extra,
                        menu,
                        sceneType = quickPayScene,
                        resultLauncher = resultLauncher
                    )
                }

                QuickPayScene.QUICK_PAY_DEEPLINK_SCENE.value -> {
                    PreBackQuickPayHomeActivity.launch(this, quickPayScene, extra, menu, resultLauncher)
                }

                QuickPayScene.QUICK_PAY_CHANGE_ACCOUNT_SCENE.value -> {
                    PreBackQuickPayHomeActivity.launch(
                        this,
                        quickPayScene,
                        extra,
                        menu,
                        resultLauncher
                    )
                }

                else -> {
                    PreBackQuickPayHomeActivity.launch(this, quickPayScene, extra, menu, resultLauncher)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Routing only on a fresh start keeps a recreated activity, for example after rotation,
        // from launching the child screen a second time.
        if (savedInstanceState == null) {
            routeByScene()
        }
    }

    companion object {

        fun start(
            context: Activity,
            quickPaySceneType: String,
            menu: MenuExtra?,
            extra: QuickPaySubscriptionExtra?,
            launcher: ActivityResultLauncher<Intent>?
        ) {
            val bundle = Bundle().apply {
                putSerializable("extra_menu", menu)
                putSerializable("extra_quick_pay_params", extra)
                putString("extra_quick_pay_scene_type", quickPaySceneType)
            }
            val intent = Intent(context, PreBackQuickPayActivity::class.java).apply {
                putExtras(bundle)
            }
            // With a null launcher, nothing is launched.
            launcher?.launch(intent)
        }
    }
}
