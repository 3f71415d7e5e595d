package com.heytap.webpro.core

import android.app.Activity
import android.content.Intent
import android.net.Uri

/** Opens a deep link (VIEW intent) from the page's activity; start throws when no app takes it. */
class DeepLinkBuilder {
    private var uri: Uri? = null

    fun parse(uri: Uri) = apply { this.uri = uri }

    fun start(activity: Activity) = activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
}
