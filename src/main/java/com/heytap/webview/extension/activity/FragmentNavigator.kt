/*
 * Keeps a stack of MelvoMexFragment pages in the activity's decor container through the support
 * FragmentManager. The root page is added once under a fixed tag and gets no back-stack entry.
 * Each later page is pushed with a time-based tag that also names its back-stack entry.
 * getTopFragment uses the newest entry's name as a tag to find the top page, and falls back to the
 * root tag when the back stack is empty. Dismissing the root finishes the activity; dismissing any
 * other page pops the back stack.
 */
package com.heytap.webview.extension.activity

import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.heytap.webview.extension.fragment.MelvoMexFragment
import com.oplus.pay.R

/**
 * Manage fragment stack in a activity.
 */
internal class FragmentNavigator(private val activity:FragmentActivity) {
    private val fragmentManager:FragmentManager = activity.supportFragmentManager

    /**
     * The uptime in milliseconds as text, for example "123456"; it serves as both the fragment tag
     * and the back-stack entry name.
     */
    private fun generateTag() = SystemClock.uptimeMillis().toString()

    /**
     * False when no top fragment is found; otherwise the result of that fragment's own goBack.
     */
    fun goBack():Boolean = getTopFragment()?.goBack() ?: false

    fun restoreRootFragment(container: Bundle?, isWebViewSaveInstanceState:Boolean) {
        // 根据之前的类型恢复rootFragment.
        // 仅在没有保存状态时, 按Intent中的Fragment类创建rootFragment
        val fragmentName = activity.intent.getSerializableExtra("\$melvomex_fragment") as? Class<*>
        // Runs only without saved state, because on restore the FragmentManager re-creates the
        // existing fragments itself and adding the root again would duplicate it.
        if(container == null && fragmentName != null){
            val builder = MelvoMexFragment.Builder()
            val uri = activity.intent.getParcelableExtra<Uri>("\$melvomex_uri")
            val extBundle = activity.intent.getBundleExtra("\$melvomex_ext_bundle")

            val fragment: MelvoMexFragment = builder.uri(uri)
                    .extBundle(extBundle)
                    .build(activity, fragmentName)

            // WebView state saving is only ever switched off here; when the flag is true, the
            // fragment's default is kept.
            if (!isWebViewSaveInstanceState) {
                fragment.setWebViewSaveInstanceState(false)
            }

            fragmentManager.beginTransaction().
                                    add(R.id.melvomex_activity_decor, fragment, "@melvomex_root_tag")
                                    .commitAllowingStateLoss()
        }
    }

    fun dismissFragment(fragment: MelvoMexFragment) {
        // 关闭当前页面, 如果是根Fragment直接finish Activity, 否则弹出Fragment
        if (fragment.tag == "@melvomex_root_tag") {
            activity.finish()
        } else {
            // Pops the newest back-stack entry, whichever fragment was passed in.
            fragmentManager.popBackStackImmediate()
        }
    }

    fun pushFragment(fragment: MelvoMexFragment) {
        val tag = generateTag()

        fragmentManager.beginTransaction()
                .add(R.id.melvomex_activity_decor, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss()
    }

    fun getTopFragment(): MelvoMexFragment? {
        val backStackEntryCount = fragmentManager.backStackEntryCount
        val fragment: MelvoMexFragment?

        if (backStackEntryCount > 0) {
            // The entry name is the tag set in pushFragment, so it also finds the fragment.
            val tag = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1)?.name
            fragment = (tag?.let { fragmentManager.findFragmentByTag(it) }) as MelvoMexFragment?
        } else {
            fragment = fragmentManager.findFragmentByTag("@melvomex_root_tag") as MelvoMexFragment?
        }

        return fragment
    }


}
