package app.webbridge

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Finds the installed app that opens an app link or scheme URL. */
object AppLinkResolver {

    class Result(val isInstalled: Boolean, val packageName: String?)

    fun resolve(context: Context, link: String): Result {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
        val pkg = runCatching { context.packageManager.resolveActivity(intent, 0)?.activityInfo?.packageName }.getOrNull()
        return Result(pkg != null, pkg)
    }
}
