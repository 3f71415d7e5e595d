package com.heytap.webview.extension.activity

import com.heytap.webview.extension.fragment.MelvoMexFragment

/**
 * Stack of MelvoMexFragment pages: show pushes, close pops, and getCurrentFragment returns the top
 * or null.
 */
interface FragmentHost{
    /**
     * 显示一个Fragment/ push
     */
    fun showFragment(fragment: MelvoMexFragment)

    /**
     * 关闭一个Fragment/pop
     */
    fun closeFragment(fragment: MelvoMexFragment)

    /**
     * 回退到上一个Fragment页面
     */
    fun popBackStack()

    /**
     * 获取当前栈帧顶的Fragment
     */
    fun getCurrentFragment():MelvoMexFragment?
}
