/*
 * Builds the intent that opens a web page. The chosen activity class receives the fragment class,
 * the page URI and the extra bundle under the "$melvomex_*" keys. The defaults are
 * DefaultStyleFragment hosted in MelvoMexActivity, and withTarget replaces both together. Each
 * setter returns the launcher, so calls chain before start.
 */
package com.heytap.webview.extension.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.heytap.webview.extension.fragment.MelvoMexFragment

/**
 * Starts a web activity showing a page: the activity class hosts the fragment class, which loads
 * the URI with the arguments given (read back by FragmentNavigator).
 */
class ActivityLauncher {
    private var uri: Uri? = null
    private val arguments = Bundle()
    private var fragment: Class<out MelvoMexFragment> = DefaultStyleFragment::class.java
    private var activity: Class<out FragmentActivity> = MelvoMexActivity::class.java

    fun withUri(uri: Uri?) = apply { this.uri = uri }

    fun setUrl(url: String) = withUri(Uri.parse(url))

    /**
     * A null bundle is ignored. Entries from several calls merge, and a later key overwrites an
     * earlier one.
     */
    fun withArguments(bundle: Bundle?) = apply { bundle?.let { arguments.putAll(it) } }

    fun putString(key: String, value: String?) = apply { arguments.putString(key, value) }

    fun putBoolean(key: String, value: Boolean) = apply { arguments.putBoolean(key, value) }

    fun withTarget(fragment: Class<out MelvoMexFragment>, activity: Class<out FragmentActivity>) = apply {
        this.fragment = fragment
        this.activity = activity
    }

    fun setTarget(fragment: Class<out MelvoMexFragment>, activity: Class<out FragmentActivity>) = withTarget(fragment, activity)

    fun start(context: Context) {
        val intent = Intent(context, activity)
            .putExtra("\$melvomex_fragment", fragment)
            .putExtra("\$melvomex_uri", uri)
            .putExtra("\$melvomex_ext_bundle", arguments)
        // Starting an activity from a context that is not an activity, such as the application,
        // needs a new task, so the flag is added only in that case.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    fun launch(context: Context) = start(context)
}
