package app.holder

import android.app.Activity

/**
 * 定义一个在特定Activity中打开指定链接的方法。
 */
interface ActivityLinkOpener {

    /**
     * 打开指定的链接。
     *
     * @param activity 执行打开动作的Activity实例。
     * @param link 要打开的链接。
     */
    fun openLink(activity: Activity, link: String)

}
