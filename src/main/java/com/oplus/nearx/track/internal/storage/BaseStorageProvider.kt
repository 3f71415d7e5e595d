/*
 * Base content provider that, on creation, seeds GlobalConfigHelper with a context, preferring the
 * application context, so storage code can read it in the provider's process.
 */
package com.oplus.nearx.track.internal.storage

import android.content.ContentProvider

import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper

internal abstract class BaseStorageProvider : ContentProvider() {

  override fun onCreate(): Boolean {
    context?.let {
      // The first context stored is kept; a provider created later does not overwrite it.
      if (!GlobalConfigHelper.hasContext()) {
        if (it.applicationContext != null) {
          GlobalConfigHelper.setContext(it.applicationContext)
        } else {
          GlobalConfigHelper.setContext(it)
        }
      }
    }
    return true
  }


}
