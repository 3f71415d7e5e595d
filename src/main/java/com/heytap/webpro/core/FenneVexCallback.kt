/*
 * Declares the callbacks a FenneVexFragment host receives for the fragment lifecycle, for page
 * loading events and for a detected cross-domain issue.
 */
package com.heytap.webpro.core

import android.os.Bundle
import android.view.ViewGroup

interface FenneVexCallback {

    fun onCreate(rootView: ViewGroup, savedInstanceState: Bundle?)

    fun onResume()

    fun onPause()

    fun onSaveInstanceState(outState: Bundle)

    fun onPageStarted()

    fun onReceivedError(errorCode: Int, description: CharSequence)

    fun onProgressChanged(newProgress: Int)

    fun onPageFinished()

    /**
     * Receives the url together with the origin's scheme, host and path as separate strings.
     */
    fun onFindCrossDomainIssue(url: String, originScheme: String, originHost: String, originPath: String)

    fun onDestroy()
}
