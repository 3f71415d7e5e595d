/*
 * Chooses the Random source: ThreadLocalRandomSource on API level 34 or above, or when no positive
 * SDK level can be read; otherwise the base class's.
 */
package app.compat

import kotlin.random.Random
import platform.RandomProviderBase
import random.ThreadLocalRandomSource

internal open class SdkRandomProvider : RandomProviderBase() {
    private object SdkVersion {
        /**
         * Read by reflection so the class still loads outside Android; any failure or non-positive
         * value leaves null.
         */
        private val sdkInt: Int? = runCatching {
            val versionCls = Class.forName("android.os.Build\$VERSION")
            val field = versionCls.getField("SDK_INT")
            (field.get(null) as? Int)
        }.getOrNull()?.takeIf { it > 0 }

        fun isAtLeast(apiLevel: Int): Boolean {
            // sdkInt 为 null（非 Android 环境）时默认启用
            return sdkInt == null || sdkInt >= apiLevel
        }
    }
    override fun createRandom(): Random =
        if (SdkVersion.isAtLeast(34)) {
            ThreadLocalRandomSource()
        } else {
            super.createRandom()
        }
}
