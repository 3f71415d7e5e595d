package com.heytap.webview.extension.activity

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.heytap.webview.extension.fragment.MelvoMexFragment
import com.oplus.pay.R

/**
 * Host of web pages: its intent names the root fragment class ("\$melvomex_fragment"), the page
 * URI ("\$melvomex_uri") and the extra arguments ("\$melvomex_ext_bundle"); pages opened later
 * stack on top ([FragmentNavigator]). Back goes back in the top page first.
 */
abstract class AbstractMelvoMexActivity : AppCompatActivity(), FragmentHost {

    private lateinit var navigator: FragmentNavigator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.melvomex_activity_decor })
        navigator = FragmentNavigator(this)
        navigator.restoreRootFragment(savedInstanceState, true)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (!navigator.goBack()) {
            super.onBackPressed()
        }
    }

    override fun showFragment(fragment: MelvoMexFragment) = navigator.pushFragment(fragment)

    override fun closeFragment(fragment: MelvoMexFragment) = navigator.dismissFragment(fragment)

    override fun popBackStack() {
        finish()
    }

    override fun getCurrentFragment(): MelvoMexFragment? = navigator.getTopFragment()
}
