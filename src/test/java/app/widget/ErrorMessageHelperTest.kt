/*
 * Checks which text ErrorMessageHelper.getErrorMessage gives for a code, a server message and an
 * optional list of codes whose server message is shown.
 */
package app.widget

import com.oplus.pay.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import com.oplus.pay.test.PayTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(PayTestRunner::class)
class ErrorMessageHelperTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun listedCodesShowTheServerMessageNoNetworkAndOthersUseLocalText() {
        // 20004 is shown as the message followed by the code in parentheses, even with no list
        // passed.
        assertEquals("Busy (20004)", ErrorMessageHelper.getErrorMessage("20004", "Busy", null))
        assertEquals("Held (777)", ErrorMessageHelper.getErrorMessage("777", "Held", listOf("777")))
        // 444 gives the local no-network text and ignores the server message.
        assertEquals(context.getString(R.string.net_not_available),
            ErrorMessageHelper.getErrorMessage("444", "ignored", null))
        // 777 outside any list falls back to the generic local text, formatted with the code.
        assertEquals(context.getString(R.string.unknow_error_common, "777"),
            ErrorMessageHelper.getErrorMessage("777", "Held", null))
    }
}
