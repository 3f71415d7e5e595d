/*
 * Manages a stack of FenneVexFragment pages inside one FragmentActivity. addRootFragment builds
 * the first page from the launching intent's extras and adds it under a fixed root tag.
 * getTopFragment finds the visible page, and handleBackPress and closeFragment act on that page.
 * Pages pushed later need back-stack entry names equal to their fragment tags, because
 * getTopFragment looks them up that way.
 */
package com.heytap.webpro.core

import android.net.Uri
import android.os.Bundle
import android.os.Parcelable

import androidx.fragment.app.FragmentActivity

import com.oplus.pay.R

class FenneVexNavigator(
    private val activity: FragmentActivity
) {
    private val fragmentManager = activity.supportFragmentManager

    fun handleBackPress(): Boolean {
        // Returns false when no page is found, which leaves back handling to the caller; otherwise
        // the page's goBack decides.
        return getTopFragment()?.goBack() ?: false
    }

    fun addRootFragment(savedInstanceState: Bundle?, supportDrawDiff: Boolean) {
        val fragmentClass =
            activity.intent.getSerializableExtra("\$melvomex_fragment") as? Class<out FenneVexFragment>
        // The root page is added only on first creation, because after a restore the fragment
        // manager re-creates it and adding it again would duplicate it. Nothing is added when the
        // fragment class or the Uri extra is missing.
        if (savedInstanceState == null && fragmentClass != null) {
            val url = activity.intent.getParcelableExtra<Parcelable>("\$melvomex_uri") as? Uri
            if (url != null) {
                val fragment = FenneVexFragment.Builder()
                    .uri(url)
                    .extBundle(activity.intent.getBundleExtra("\$melvomex_ext_bundle"))
                    .build(activity, fragmentClass)
                // When supportDrawDiff is false, the WebView's saved-instance state is switched
                // off for the root page.
                if (!supportDrawDiff) {
                    fragment.setWebViewSaveInstanceState(false)
                }
                // The root page is not put on the back stack, so it is found by its tag whenever
                // the back stack is empty.
                fragmentManager.beginTransaction()
                    .add(R.id.fennevex_activity_decor, fragment, "@melvomex_root_tag")
                    .commitAllowingStateLoss()
            }
        }
    }

    fun closeFragment(fragment: FenneVexFragment) {
        // Closing the root page ends the whole activity; any other page is removed by popping the
        // top back-stack entry at once.
        if (fragment.tag == "@melvomex_root_tag") {
            activity.finish()
        } else {
            fragmentManager.popBackStackImmediate()
        }
    }

    fun getTopFragment(): FenneVexFragment? {
        val backStackEntryCount = fragmentManager.backStackEntryCount
        // With an empty back stack the root page is on top; otherwise the newest entry's name is
        // used as a fragment tag. An unnamed entry gives null.
        if (backStackEntryCount <= 0) {
            return fragmentManager.findFragmentByTag("@melvomex_root_tag") as FenneVexFragment?
        }
        fragmentManager.getBackStackEntryAt(backStackEntryCount - 1)?.name?.let {
            return fragmentManager.findFragmentByTag(it) as FenneVexFragment?
        }
        return null
    }
}
