/*
 * Shows SettingsItem rows in a RecyclerView. ListAdapter diffs each submitted list with
 * SettingDiffCallback. onCreateViewHolder builds a SettingViewHolder through its factory, and
 * onBindViewHolder fills the row from the item's type and wires its click to the item's own click
 * lambda. The adapter's item count at creation time is handed to each holder, and a() reads it
 * back when no adapter is bound. Each method first asks PatchProxy; when that call reports
 * isSupported, the method returns that result or returns at once, and skips its body.
 */
package com.oplus.pay.settings.ui.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import androidx.recyclerview.widget.i_2
import app.widget.DebouncedClickListener
import com.coui.appcompat.cardlist.COUICardListSelectedItemLayout
import com.coui.appcompat.cardlist.a_2
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.util.ui.DisplayUtil
import com.oplus.pay.settings.data.SettingType
import databinding.SettingItemBinding
import privacy.SettingsItem

/**
 * DiffUtil matches rows by title and compares them whole with ==. So a changed field shows as an
 * item change, but a changed title shows as a removal plus an insertion.
 */
class SettingAdapter : ListAdapter<SettingsItem, ViewHolder>(SettingDiffCallback()) {
    /**
     * Every type branch sets the visibility of all four optional views, so a view bound earlier
     * with another type keeps no stale visibility. PAY rows show both subtitles, SERVICETEL and
     * SERVICEEMAIL rows show only the content line, VERSION rows show content and the update
     * button with no arrow, and any other type shows only title and arrow.
     */
    private fun initProductView(itemView: View, setInfo: SettingsItem) {
        if (PatchProxy.proxy(arrayOf(itemView, setInfo), this, changeQuickRedirect, false, 10988, arrayOf(View::class.java, SettingsItem::class.java), Void.TYPE).isSupported) {
            return
        }
        val titleTv = itemView.findViewById<TextView>(R.id.title) // title
        val firstSubTitleTv = itemView.findViewById<TextView>(R.id.subTitle)
        val secondSubTitleTv = itemView.findViewById<TextView>(R.id.title_content) // 第二个
        val updateBtn = itemView.findViewById<TextView>(R.id.updata) //升级按钮
        val arrowBtn = itemView.findViewById<ImageView>(R.id.arrow) //箭头

        titleTv.text = setInfo.title
        when (setInfo.type) {
            SettingType.PAY,
            SettingType.PAY_FREE_PAY -> {
                firstSubTitleTv.visibility = View.VISIBLE
                firstSubTitleTv.text = setInfo.subTitle
                secondSubTitleTv.text = setInfo.content
                // The colour follows the first subtitle's text just set. With subTitle "" and
                // content "Add", the content line turns theme blue; with subTitle "Card" it takes
                // the secondary label colour.
                secondSubTitleTv.setTextColor(
                    if (firstSubTitleTv.text.isEmpty()) {
                        itemView.context.resources?.getColor(R.color.coui_color_label_theme_blue)
                    } else {
                        itemView.context.resources?.getColor(R.color.coui_color_label_secondary)
                    }!!,
                )
                // The content line collapses when it is empty. The first subtitle stays VISIBLE
                // even when its text is empty.
                secondSubTitleTv.visibility = if (secondSubTitleTv.text.isEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                updateBtn.visibility = View.GONE
                arrowBtn.visibility = View.VISIBLE
            }
            SettingType.SERVICETEL,
            SettingType.SERVICEEMAIL -> {
                // With empty content, the second line is cleared and hidden.
                if (!TextUtils.isEmpty(setInfo.content)) {
                    secondSubTitleTv.visibility = View.VISIBLE
                    secondSubTitleTv.text = setInfo.content
                } else {
                    secondSubTitleTv.visibility = View.GONE
                    secondSubTitleTv.text = ""
                }
                firstSubTitleTv.visibility = View.GONE
                updateBtn.visibility = View.GONE
                arrowBtn.visibility = View.VISIBLE
            }
            // Content and updata are shown without any emptiness check, so empty values leave a
            // visible but blank line or button.
            SettingType.VERSION -> {
                secondSubTitleTv.visibility = View.VISIBLE
                secondSubTitleTv.text = setInfo.content
                updateBtn.visibility = View.VISIBLE
                updateBtn.text = setInfo.updata
                arrowBtn.visibility = View.GONE
                firstSubTitleTv.visibility = View.GONE
            }
            else -> {
                firstSubTitleTv.visibility = View.GONE
                secondSubTitleTv.visibility = View.GONE
                updateBtn.visibility = View.GONE
                arrowBtn.visibility = View.VISIBLE
            }
        }
        // Each bind installs a new listener, so a click runs the click lambda of whichever item is
        // bound to this view now. 500L is the interval given to DebouncedClickListener.
        itemView.setOnClickListener(
            DebouncedClickListener(500L) {
                setInfo.click.invoke()
            },
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (PatchProxy.proxy(arrayOf(holder, position), this, changeQuickRedirect, false, 10987, arrayOf(ViewHolder::class.java, Int::class.java), Void.TYPE).isSupported) {
            return
        }
        val itemView = holder.itemView
        // getItem reads from the list ListAdapter currently holds, so position must lie in 0 until
        // itemCount.
        val setInfo = getItem(position)
        initProductView(itemView, setInfo)
        // a_2.a receives the total count and this row's position, and its result goes to a_2.d
        // with the row view. This runs on every bind, after the content is set.
        a_2.d(
            holder.itemView,
            a_2.a(
                itemCount,
                position,
            ),
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val proxy = PatchProxy.proxy(arrayOf(parent, viewType), this, changeQuickRedirect, false, 10986, arrayOf<Class<*>>(ViewGroup::class.java, Int::class.java), ViewHolder::class.java)
        return if (proxy.isSupported) {
            proxy.result as ViewHolder
        } else {
            // The current itemCount is passed as the holder's position argument.
            // SettingViewHolder.a falls back to it when bindingAdapter is null.
            SettingViewHolder.create(itemCount, parent)
        }
    }

    class SettingDiffCallback : DiffUtil.ItemCallback<SettingsItem>() {
        override fun areContentsTheSame(oldItem: SettingsItem, newItem: SettingsItem): Boolean {
            val proxy = PatchProxy.proxy(arrayOf(oldItem, newItem), this, changeQuickRedirect, false, 10993, arrayOf(Any::class.java, Any::class.java), Boolean::class.java)
            return if (proxy.isSupported) {
                proxy.result as Boolean
            } else {
                isEqualItem(oldItem, newItem)
            }
        }

        override fun areItemsTheSame(oldItem: SettingsItem, newItem: SettingsItem): Boolean {
            val proxy = PatchProxy.proxy(arrayOf(oldItem, newItem), this, changeQuickRedirect, false, 10994, arrayOf(Any::class.java, Any::class.java), Boolean::class.java)
            return if (proxy.isSupported) {
                proxy.result as Boolean
            } else {
                // Identity is the title alone, so two rows with the same title in one list count
                // as the same item to DiffUtil.
                isSameTitle(oldItem, newItem)
            }
        }

        fun isEqualItem(oldItem: SettingsItem, newItem: SettingsItem): Boolean {
            val proxy = PatchProxy.proxy(arrayOf(oldItem, newItem), this, changeQuickRedirect, false, 10991, arrayOf(SettingsItem::class.java, SettingsItem::class.java), Boolean::class.java)
            return if (proxy.isSupported) {
                proxy.result as Boolean
            } else {
                // Uses SettingsItem's equals, so what counts as unchanged depends on how
                // SettingsItem defines equality.
                oldItem == newItem
            }
        }

        fun isSameTitle(oldItem: SettingsItem, newItem: SettingsItem): Boolean {
            val proxy = PatchProxy.proxy(arrayOf(oldItem, newItem), this, changeQuickRedirect, false, 10992, arrayOf(SettingsItem::class.java, SettingsItem::class.java), Boolean::class.java)
            return if (proxy.isSupported) {
                proxy.result as Boolean
            } else {
                oldItem.title == newItem.title
            }
        }

        companion object {
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }
    }

    /**
     * The position field holds the adapter's item count at creation, not this row's index.
     */
    class SettingViewHolder private constructor(
        private val position: Int,
        binding: SettingItemBinding,
    ) : ViewHolder(binding.root), COUIRecyclerView.c_2 {
        /**
         * Computed once per holder from 16dp with the app context. Both c() and g() return this
         * same pixel value.
         */
        private val margin: Int =
            DisplayUtil.dpToPx(AppContext.requiredContext, 16f)

        override fun c() = margin

        override fun g() = margin
        /**
         * Returns false for the last row. For a COUICardListSelectedItemLayout it returns true
         * only when a_2.a gives 1 or 2, and for any other view it returns true. With 5 items and a
         * card layout at row 2, the answer depends on whether a_2.a(5, 2) is 1 or 2.
         */
        override fun a(): Boolean {
            val proxy = PatchProxy.proxy(arrayOfNulls(0), this, changeQuickRedirect, false, 10989, arrayOfNulls(0), Boolean::class.javaPrimitiveType)
            return if (proxy.isSupported) {
                proxy.result as Boolean
            } else {
                // count is the bound adapter's current item count, falling back to the count
                // captured at creation, so this matches the last row. With 5 items, row 4 returns false.
                val count = bindingAdapter?.itemCount ?: position
                if (count - 1 == bindingAdapterPosition) {
                    return false
                }
                if (itemView is COUICardListSelectedItemLayout) {
                    val itemRole = a_2.a(
                        count,
                        bindingAdapterPosition,
                    )
                    itemRole == 1 || itemRole == 2
                } else {
                    true
                }
            }
        }

        /**
         * d() and e() both pass this holder to i_2 and return the view it gives back.
         */
        override fun d(): View {
            return i_2.b(this)
        }

        override fun e(): View {
            return i_2.d(this)
        }

        companion object ViewHolderFactory {
            var changeQuickRedirect: ChangeQuickRedirect? = null
            fun create(position: Int, parent: ViewGroup): ViewHolder {
                val proxy = PatchProxy.proxy(arrayOf(position, parent), this, changeQuickRedirect, false, 10990, arrayOf(Int::class.javaPrimitiveType, ViewGroup::class.java), ViewHolder::class.java)
                return if (proxy.isSupported) {
                    proxy.result as ViewHolder
                } else {
                    // The view is inflated with attachToRoot false, so RecyclerView adds it to the
                    // parent itself.
                    val view =
                        SettingItemBinding.inflate(
                            LayoutInflater.from(parent.context),
                            parent,
                            false,
                        )
                    val holder = SettingViewHolder(position, view)
                    // RecyclerView keeps a non-recyclable holder out of its recycled-view pool, so
                    // recycled views are not reused for these rows.
                    holder.setIsRecyclable(false)
                    holder
                }
            }
        }
    }

    companion object {
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
