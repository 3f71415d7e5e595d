package account

import android.app.Activity
import com.platform.usercenter.newcommon.router.LinkInfoHelp
import com.platform.usercenter.proxy.entity.LinkDataAccount

/**
 * Checks the account link data that a page hands to the launch API: it passes when the account
 * SDK's link router finds a target it can open on this device.
 */
object AccountVerifier {

    data class Result(val isValid: Boolean, val code: String?)

    fun verify(activity: Activity, linkDataAccount: LinkDataAccount?): Result {
        val linkInfo = LinkInfoHelp.getLinkInfoFromAccount(activity, linkDataAccount)
        return if (linkInfo != null) Result(true, null) else Result(false, "6001")
    }
}
