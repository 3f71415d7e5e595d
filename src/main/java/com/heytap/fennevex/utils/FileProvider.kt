package com.heytap.fennevex.utils

import fennevex.FenneVexInit

/**
 * 使用此 FileProvider 初始化 FenneVex
*/

internal class FileProvider : androidx.core.content.FileProvider() {

    override fun onCreate(): Boolean {
        // Providers are created before Application.onCreate, so FenneVex starts early; a null
        // context skips it.
        context?.let(FenneVexInit::init)
        return super.onCreate()
    }

}
