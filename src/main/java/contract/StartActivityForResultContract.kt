/*
 * Passes the caller-built Intent through unchanged to launch the activity, then wraps the returned
 * result code and data in an ActivityResult that the caller interprets.
 */
package contract

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.ActivityResult

/**
 * 从 Activity 中得到结果，用户自行处理得到的结果。
 */
class StartActivityForResultContract :
    ActivityResultContract<Intent, ActivityResult>() {

    companion object {}

    override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult {
        return ActivityResult(resultCode, intent)
    }

    override fun createIntent(context: Context, input: Intent): Intent {
        return input
    }
}
