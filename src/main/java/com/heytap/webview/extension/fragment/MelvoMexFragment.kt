package com.heytap.webview.extension.fragment

import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Base of the web pages shown by the web activities (AbstractMelvoMexActivity stacks them). Its
 * arguments carry the page URI ([KEY_URI]) and the caller's extra bundle.
 */
open class MelvoMexFragment : Fragment() {

    private var webViewSaveInstanceState = true

    /**
     * The page this fragment was built for.
     */
    val uri: Uri?
        get() = arguments?.getParcelable(KEY_URI)

    fun setWebViewSaveInstanceState(save: Boolean) {
        webViewSaveInstanceState = save
    }

    protected fun isWebViewSaveInstanceState(): Boolean = webViewSaveInstanceState

    /**
     * Goes back in the page's history; false when there is none.
     */
    open fun goBack(): Boolean = false

    open fun onReceivedTitle(title: String?) {}

    class Builder {
        private var uri: Uri? = null
        private val arguments = Bundle()

        fun uri(uri: Uri?) = apply { this.uri = uri }

        fun setUri(uri: Uri?) = uri(uri)

        fun withUri(uri: Uri?) = uri(uri)

        fun extBundle(bundle: Bundle?) = apply { bundle?.let { arguments.putAll(it) } }

        fun withArguments(bundle: Bundle?) = extBundle(bundle)

        fun build(context: Context, fragmentClass: Class<*>): MelvoMexFragment {
            val activity = context as? FragmentActivity
            val fragment = (activity?.supportFragmentManager?.fragmentFactory
                ?.instantiate(fragmentClass.classLoader!!, fragmentClass.name)
                ?: fragmentClass.getDeclaredConstructor().newInstance()) as MelvoMexFragment
            fragment.arguments = Bundle(arguments).apply { putParcelable(KEY_URI, uri) }
            return fragment
        }
    }

    companion object {
        const val KEY_URI = "\$melvomex_uri"
    }
}
