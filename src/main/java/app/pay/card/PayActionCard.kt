package app.pay.card

import android.app.Activity
import androidx.lifecycle.g0_2
import androidx.lifecycle.y

interface PayActionCard {
    val actionTitle: String?
    val actionSubtitle: String?
    val actionLabel: String?
    val actionHint: String?
    val isActionEnabled: Boolean
    fun updateActionState(state: Boolean)
    /**
     * Returns a nullable String; a Boolean result also goes to resultLiveData.
     */
    fun performAction(
        activity: Activity,
        lifecycleOwner: y,
        paySessionId: String?,
        resultLiveData: g0_2<Boolean>,
    ): String?
}
