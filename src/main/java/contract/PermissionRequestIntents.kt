package contract

import android.content.Intent
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions

/**
 * Builds the intent that asks the system to grant permissions; the result comes back under
 * RequestMultiplePermissions.EXTRA_PERMISSION_GRANT_RESULTS.
 */
internal object PermissionRequestIntents {
    fun buildIntent(permissions: Array<String>): Intent =
        Intent(RequestMultiplePermissions.ACTION_REQUEST_PERMISSIONS)
            .putExtra(RequestMultiplePermissions.EXTRA_PERMISSIONS, permissions)
}
