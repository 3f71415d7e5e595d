/*
 * Builds the content URI for this package's TrackCommonProvider once and returns it. The package
 * name is read on first access, so the global context must already be set.
 */
package provider

import android.net.Uri

import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper

class TrackCommonAuthority {
    companion object {
        private val packageName = GlobalConfigHelper.getContext().packageName
        private val authority = "$packageName.Track.TrackCommonProvider"
        private val uri = Uri.parse("content://$authority")

        @JvmStatic
        fun getUri(): Uri {
            return uri
        }
    }
}
