/*
 * Immutable pair of intents and an optional URI, both empty by default.
 */
package melvomex

import android.content.Intent
import android.net.Uri

class IntentData(val intents: Array<Intent> = emptyArray(), val uri: Uri? = null)
