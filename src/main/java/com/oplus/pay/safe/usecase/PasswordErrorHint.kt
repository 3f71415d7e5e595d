package com.oplus.pay.safe.usecase

import com.oplus.pay.R
import com.oplus.pay.basic.AppRuntime

/**
 * Utility class for displaying password error hints.
 */
object PasswordErrorHint {

    /**
     * Returns the hint message based on the remaining attempts and try later minutes.
     *
     * @param remainTimes The number of remaining attempts.
     * @param tryLaterMinutes The number of minutes to try again later.
     * @return The hint message.
     */
    fun getHint(
        remainTimes: Int,
        tryLaterMinutes: Int
    ): String {
        // Branch order matters. Remaining attempts take precedence over lockout minutes. The
        // max-reached text appears only when remainTimes is not positive and tryLaterMinutes is
        // -1. Every other combination returns an empty string.
        return when {
            remainTimes > 0 -> {
                // The count is used both to choose the plural form and as the formatted argument.
                AppRuntime.getAppContext().resources.getQuantityString(
                    R.plurals.opay_paysub_incorrect_password_remain_times,
                    remainTimes,
                    remainTimes.toString()
                )
            }

            remainTimes == 0 && tryLaterMinutes > 0 -> {
                AppRuntime.getAppContext().resources.getQuantityString(
                    R.plurals.opay_paysub_try_later_please,
                    tryLaterMinutes,
                    tryLaterMinutes.toString()
                )
            }

            tryLaterMinutes == -1 -> {
                AppRuntime.getAppContext().getString(
                    R.string.opay_paysub_password_incorrect_count_reached_max_desc
                )
            }

            else -> ""
        }
    }
}
