package contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * An [ActivityResultContract] that requests a permission to be granted to this application and returns
 * whether this permission has been granted. This is the contract equivalent to
 * [android.app.Activity.requestPermissions].
 */
class RequestPermissionContract : ActivityResultContract<String, Boolean>() {

    override fun createIntent(context: Context, input: String): Intent =
        PermissionRequestIntents.buildIntent(arrayOf(input))

    override fun getSynchronousResult(context: Context, input: String): ActivityResultContract.SynchronousResult<Boolean>? {
        // If the permission is already held, true is returned at once and no request intent is
        // launched. A null return means the request must be launched.
        if (ContextCompat.checkSelfPermission(context, input) == PackageManager.PERMISSION_GRANTED) {
            return ActivityResultContract.SynchronousResult(true)
        }
        return null
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
        // A cancelled result or missing data counts as not granted.
        if (intent == null || resultCode != Activity.RESULT_OK) return false

        val grantResults = intent.getIntArrayExtra(
            "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS"
        )

        // A single permission is requested, so any GRANTED entry means it was granted. A missing
        // array yields false.
        return grantResults?.any { it == PackageManager.PERMISSION_GRANTED } ?: false
    }
}
