package com.oplus.pay.safe

import android.app.Dialog
import android.os.Looper
import android.view.View
import app.pay.param.PassSettingStartParam
import com.oplus.pay.R
import com.oplus.pay.basic.Status
import com.oplus.pay.safe.repository.SafeCenterRepository
import com.oplus.pay.safe.usecase.PaymentPassUseCase
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import payserver.Account
import payserver.PayServer

/** Test accounts on the server stand-in with the payment password 135790 (key derived under [randomId]). */
object PassAccounts {
    const val RANDOM_ID = "1000000001" // the signed-in account's ssoid, the panel's randomId

    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /** Types [code] on the pay-scene password panel once it shows; returns the panel. */
    fun typeOnPanel(code: String): Dialog {
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.button1) != null }
        return ShadowDialog.getLatestDialog().apply { code.forEach { findViewById<View>(R.id::class.java.getField("button$it").getInt(null)).performClick() } }
    }

    fun withPassword(token: String, randomId: String = RANDOM_ID): Account {
        val account = PayServer.shared().state().account(token)
        val useCase = PaymentPassUseCase()
        val start = SafeCenterRepository().startPassSettingByCode(PassSettingStartParam("pay", token,
            deviceInfo = useCase.buildDeviceInfoParam(), action = "CREATE", countryCode = "CN")).apply { observeForever { } }
        idleUntil { start.value?.status == Status.SUCCESS }
        val cipher = useCase.encryptPassInfo("135790", randomId, start.value!!.data!!.publicKey!!).apply { observeForever { } }
        idleUntil { cipher.value != null }
        useCase.checkPassResult(token, cipher.value!!, start.value!!.data!!.pwdTicket!!, "CN").observeForever { }
        idleUntil { account.passwordDigest != null }
        return account
    }
}
