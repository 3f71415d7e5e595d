/*
 * Turns a string resource with a placeholder into text whose inserted link phrase is clickable.
 * createLinkText loads the phrase, formats it into the full string and wraps the caller's callback
 * in one ClickAction per tag. buildLinkSpans then attaches a LinkClickSpan at each tag's position.
 * Tags and actions are matched by list index, so the span for tag i runs actions[i] when clicked.
 * Each method first passes its arguments to PatchProxy.proxy and returns that result instead when
 * isSupported is set.
 */
package garneren

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.View
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import span.ClickableLinkSpan

object LinkSpanBuilder {
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    interface ClickAction {
        fun perform()
    }


    private class LinkClickSpan constructor(
        context: Context,
        private val actions: List<ClickAction>?,
        private val index: Int
    ) : ClickableLinkSpan(context) {

        override fun onClick(widget: View) {
            if (PatchProxy.proxy(arrayOf<Any>(widget), this, changeQuickRedirect, false, 1971, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
                return
            }
            super.onClick(widget)
            // actions must hold an entry at index, because List.get throws otherwise. With a null
            // list, a click runs only the base span's handling.
            actions?.get(index)?.perform()
        }

        companion object {
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }
    }


    /**
     * A null tags list returns the text with no spans at all.
     */
    private fun buildLinkSpans(
        context: Context,
        fullText: String,
        tags: List<String>?,
        onlyShowTextIndices: List<Int>?,
        actions: List<ClickAction>?
    ): SpannableStringBuilder {
        val result = PatchProxy.proxy(arrayOf<Any?>(context, fullText, tags, onlyShowTextIndices, actions), this, changeQuickRedirect, false, 1967, arrayOf<Class<*>>(Context::class.java, String::class.java, List::class.java, List::class.java, List::class.java), SpannableStringBuilder::class.java)
        if (result.isSupported) {
            return result.result as SpannableStringBuilder
        }
        val spannable = SpannableStringBuilder(fullText)
        if (tags != null) {
            for ((index, tag) in tags.withIndex()) {
                // Tags at these indices stay plain text without a click span
                if (onlyShowTextIndices?.contains(index) == true) continue


                // indexOf finds only the first occurrence, so a repeated tag is linked only at its
                // first position. A tag absent from fullText gives start -1, and setSpan rejects
                // that with an exception. Example: in "Read the Terms now" the tag "Terms" gives
                // start 9 and end 14.
                val start = fullText.indexOf(tag)
                val end = start + tag.length

                // EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge of the tag outside
                // the span.
                spannable.setSpan(
                    LinkClickSpan(context, actions, index),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }

        return spannable
    }

    fun createLinkText(
        context: Context,
        linkResId: Int,
        fullResId: Int,
        onSpanClick: () -> Unit
    ): CharSequence {
        val changeQuickRedirect = LinkSpanBuilder.changeQuickRedirect
        val clsArr = arrayOfNulls<Class<*>?>(4)
        clsArr[0] = Context::class.java
        clsArr[1] = java.lang.Integer.TYPE
        clsArr[2] = java.lang.Integer.TYPE
        clsArr[3] = Function0::class.java
        val result = PatchProxy.proxy(arrayOf<Any>(context, linkResId, fullResId, onSpanClick), this, changeQuickRedirect, false, 1965, clsArr, CharSequence::class.java)
        if (result.isSupported) {
            return result.result as CharSequence
        }
        val tags = mutableListOf(context.getString(linkResId))
        // The full resource is a format string whose arguments are the tags. The link phrase
        // therefore lands where its placeholder is, and buildLinkSpans can find it.
        val fullText = context.resources.getString(fullResId, *tags.toTypedArray())

        // Builds one action per tag, each calling onSpanClick, so actions lines up with tags index
        // by index.
        val actions = tags.map { _ ->
            object : ClickAction {
                override fun perform() {
                    if (PatchProxy.proxy(arrayOfNulls<Any?>(0), this, LinkSpanBuilder.changeQuickRedirect, false, 1969, arrayOfNulls<Class<*>>(0), Void.TYPE).isSupported) {
                        return
                    }
                    onSpanClick()
                }
            }
        }

        // Passing null for onlyShowTextIndices gives every tag a span.
        return buildLinkSpans(
            context,
            fullText,
            tags,
            null,
            actions
        )
    }


}
