/*
 * Builds and shows a credit-discount dialog that offers two rows, one without credit and one with
 * credit, and reports the choice through a Boolean callback before dismissing. One shared flag
 * records whether a dialog is open: createDialog sets it, and the cancel button, the dismiss
 * listener and both row clicks clear it. In tail mode the credit row is clickable and shows the
 * caller's label. Otherwise the row is greyed and has no click listener, and it shows either a
 * description or a usage tip computed from the credit count and rate.
 */
package com.oplus.pay.trade.utils

import android.app.Activity
import android.content.DialogInterface
import android.view.LayoutInflater

import androidx.appcompat.app.AlertDialog

import click.DebounceClickListener

import com.oplus.pay.R
import com.oplus.pay.basic.AppRuntime
import com.oplus.pay.biz.ScreenType
import com.oplus.pay.subscription.model.response.V2Assets
import com.oplus.pay.ui.util.UiHelper

import databinding.DialogCreditDetailBinding

import dialog.AlertDialogBuilder

import java.math.BigDecimal

object CreditDetailDialogHelper {

    /**
     * Because this is an object, one flag serves every dialog created here, and setShowing lets
     * callers overwrite it directly.
     */
    private var dialogShowing: Boolean = false

    fun isShowing(): Boolean {
        return dialogShowing
    }

    fun setShowing(show: Boolean) {
        dialogShowing = show
    }

    private fun onDismiss(di: DialogInterface?) {
        dialogShowing = false
    }

    private fun onCancelClick(di: DialogInterface, i: Int) {
        di.dismiss()
        dialogShowing = false
    }

    fun createDialog(
        activity: Activity,
        screenType: String?,
        assets: V2Assets?,
        isCheck: Boolean,
        isTail: Boolean,
        creditLabel: String,
        callBack: (Boolean) -> Unit
    ): AlertDialog {
        dialogShowing = true
        val binding = DialogCreditDetailBinding.inflate(LayoutInflater.from(activity), null, false)

        val builder =
            AlertDialogBuilder(
                activity,
                UiHelper.getDialogTheme(activity, screenType == ScreenType.ACROSSSCREEN.type)
            ).apply {
                setTitle(R.string.credit_discount)
                setView(binding.root)
                setNegativeButton(activity.resources.getString(R.string.cancel)) { dialog, which ->
                    onCancelClick(dialog, which)
                }
                setOnDismissListener { onDismiss(it) }
            }
        // The dialog is shown before initView binds the views, so the radios and listeners are set
        // on a dialog that is already visible.
        val dialog = builder.show()

        initView(binding, dialog, assets, isCheck, isTail, creditLabel, callBack)
        return dialog
    }

    private fun initView(
        binding: DialogCreditDetailBinding,
        dialog: AlertDialog,
        assets: V2Assets?,
        isCheck: Boolean,
        isTail: Boolean,
        creditLabel: String?,
        callback: (Boolean) -> Unit
    ) {
        // Both branches set the same values, so exactly one radio is checked and it matches
        // isCheck.
        if (isCheck) {
            binding.useCreditRadio.isChecked = isCheck
            binding.noCreditRadio.isChecked = !isCheck
        } else {
            binding.useCreditRadio.isChecked = isCheck
            binding.noCreditRadio.isChecked = !isCheck
        }
        // The 500 ms debounce ignores repeated taps, so the top row reports false at most once per
        // window.
        binding.topLayout.setOnClickListener(DebounceClickListener(500L) {
            callback(false)
            dialogShowing = false
            dialog.dismiss()
        }
        )

        // Only in tail mode does the credit row get a click listener that reports true.
        if (isTail) {
            binding.creditText.setTextColor(
                binding.creditText.resources.getColor(R.color.coui_color_label_primary)
            )
            binding.creditText.text = creditLabel

            binding.tailLayout.setOnClickListener(
                DebounceClickListener(500L) {
                    callback(true)
                    dialogShowing = false
                    dialog.dismiss()
                }
            )
        } else {
            binding.creditText.setTextColor(
                binding.creditText.resources.getColor(R.color.coui_color_label_quaternary)
            )
            // When creditEnabled is null, the credit text keeps its inflated content.
            assets?.creditInfo?.creditEnabled?.let {
                if (it == RESULT.NO.type) {
                    binding.creditText.text = assets.creditInfo?.creditDesc
                } else {
                    // For example, a count of 1005 and a rate of 10 give 100 active coins after
                    // rounding down, then 1.00 after dividing by 100. A null rate falls back to 1.
                    val faceValue = BigDecimal(assets.creditInfo?.creditCount ?: 0)
                    val rate = assets.creditInfo?.creditRate ?: 1

                    val activeCoinCount = faceValue.divide(BigDecimal(rate), 0, BigDecimal.ROUND_DOWN).toInt()
                    val discountRate =
                        BigDecimal(activeCoinCount).divide(
                            BigDecimal(
                                "100.0"
                            ), 2, BigDecimal.ROUND_HALF_UP
                        )
                    // The face value as an Int picks the plural form, and the face value and the
                    // discount rate fill the string's two arguments.
                    val usePrice = AppRuntime.getAppContext().resources.getQuantityString(
                        R.plurals.credit_use_tips,
                        faceValue.toInt(),
                        faceValue.toString(),
                        discountRate.toString()
                    )
                    binding.creditText.text = usePrice
                }
            }
        }
    }
}
