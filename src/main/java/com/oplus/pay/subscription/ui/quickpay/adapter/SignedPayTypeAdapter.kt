/*
 * Shows the user's signed payment methods as rows in a RecyclerView and lets them be reordered by
 * dragging. Each row's look and behaviour depend on viewModel.loading: when it is true the row is
 * compact, has no arrow, and starts a drag on touch; when it is false the row is expanded and
 * tappable, and a long press switches the list into that drag state. A private items list mirrors
 * the submitted list, and moveItem swaps entries in it while PayTypeDragCallback drives the drag.
 * enterEditMode and setEditMode switch between the two states and restyle the attached
 * RecyclerView.
 */
package com.oplus.pay.subscription.ui.quickpay.adapter

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.util3.NightModeChecker
import app.widget.DebouncedClickListener
import com.coui.appcompat.grid.COUIPercentWidthLinearLayout
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.util.ui.DisplayUtil
import com.oplus.pay.basic.util.ui.ImageLoader
import com.oplus.pay.biz.BindInfoType
import com.oplus.pay.subscription.model.response.UserBindPayment
import com.oplus.pay.subscription.ui.quickpay.view.PayTypeDragCallback
import com.oplus.pay.subscription.viewmodel.PayTypeListViewModel
import java.util.Collections
import pay.subscription.ui.SignedTypeViewHolder

class SignedPayTypeAdapter(
    private val viewModel: PayTypeListViewModel,
    private val onItemClickListener: (UserBindPayment) -> Unit,
) : ListAdapter<UserBindPayment, RecyclerView.ViewHolder>(DiffCallback()) {

    /**
     * Converted once to pixels; used as the image's start margin in compact rows.
     */
    private val startMargin = DisplayUtil.dpToPx(AppContext.requiredContext, 12f)
    /**
     * Used as the text's end margin in expanded rows and as the RecyclerView's side margins in
     * edit mode.
     */
    private val endMargin = DisplayUtil.dpToPx(AppContext.requiredContext, 16f)
    /**
     * Set in onAttachedToRecyclerView; stays null until then, and the edit-mode methods do nothing
     * to the view while it is null.
     */
    private var recyclerView: RecyclerView? = null
    private val itemTouchHelper =
        ItemTouchHelper(
            PayTypeDragCallback(this@SignedPayTypeAdapter),
        )
    /**
     * Kept apart from currentList so that drag swaps can reorder it without a new diff; read back
     * through getItems.
     */
    private val items = mutableListOf<UserBindPayment>()

    fun getItems(): List<UserBindPayment> {
        return items
    }

    fun getItemTouchHelper(): ItemTouchHelper {
        return itemTouchHelper
    }

    /**
     * super.submitList may finish diffing later, so items can hold the new list before currentList
     * does; moveItem checks for this by comparing sizes.
     */
    override fun submitList(list: List<UserBindPayment>?) {
        super.submitList(list)
        items.clear()
        if (list != null) {
            items.addAll(list)
        }
    }

    /**
     * onCreateViewHolder ignores this value, so it does not change which holder is built.
     */
    override fun getItemViewType(position: Int): Int {
        return getItem(position).showType
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        val item = getItem(position)
        bindCommonView(position, holder, item)
        // Runs only when loading is exactly false; a null value skips it.
        if (viewModel.loading.value == false) {
            com.coui.appcompat.cardlist.a.d(
                holder.itemView,
                com.coui.appcompat.cardlist.a.a(itemCount, position),
            )
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun bindCommonView(
        position: Int,
        holder: RecyclerView.ViewHolder,
        userBindPayment: UserBindPayment,
    ) {
        val ivImg = holder.itemView.findViewById<ImageView>(R.id.opay_paysub_signed_list_common_img)
        val llText =
            holder.itemView.findViewById<LinearLayout>(R.id.opay_paysub_signed_list_common_text_layout)
        val tvPaytype = holder.itemView.findViewById<TextView>(R.id.opay_paysub_signed_list_common_paytype)
        val tvUsername = holder.itemView.findViewById<TextView>(R.id.opay_paysub_signed_list_common_userid)
        val ivNext = holder.itemView.findViewById<ImageView>(R.id.opay_paysub_signed_list_common_next)
        val flDivider = holder.itemView.findViewById<View>(R.id.divider_line)
        // With itemCount 1, position 0 matches the first branch before itemCount - 1, so the lone
        // row has no divider. With 3 rows, positions 0 and 1 show it and position 2 hides it.
        when (position) {
            0 -> {
                if (itemCount == 1) {
                    flDivider.visibility = View.GONE
                } else {
                    flDivider.visibility = View.VISIBLE
                }
            }

            itemCount - 1 -> {
                flDivider.visibility = View.GONE
            }

            else -> {
                flDivider.visibility = View.VISIBLE
            }
        }
        // A null value falls to the expanded layout, while the listener block below treats null
        // like true.
        if (viewModel.loading.value == true) {
            applyCompactLayout(
                holder.itemView,
                ivImg,
                ivNext,
                llText,
            )
        } else {
            applyExpandedLayout(
                holder.itemView,
                ivImg,
                ivNext,
                llText,
            )
        }

        // Bank cards use their own icon and front name. Other methods use the dark image in night
        // mode when it is non-empty, and the default image otherwise.
        if (BindInfoType.BANK_CARD.value == userBindPayment.paymentCategory) {
            userBindPayment.bankCardIcon?.let {
                ImageLoader.loadRoundedImage(ivImg, it, 5)
            }

            val name = userBindPayment.bankCardFrontName
            tvPaytype.text = name
        } else {
            if (NightModeChecker.isNightMode(AppContext.requiredContext)) {
                if (TextUtils.isEmpty(userBindPayment.imgPathDark)) {
                    userBindPayment.imgPathDefault?.let { ImageLoader.loadRoundedImage(ivImg, it, 5) }
                } else {
                    userBindPayment.imgPathDark?.let { ImageLoader.loadRoundedImage(ivImg, it, 5) }
                }
            } else {
                userBindPayment.imgPathDefault?.let { ImageLoader.loadRoundedImage(ivImg, it, 5) }
            }
            tvPaytype.text = userBindPayment.paymentName
        }

        userBindPayment.userLoginId.let {
            if (it.isNullOrEmpty()) {
                tvUsername.visibility = View.GONE
            } else {
                tvUsername.visibility = View.VISIBLE
                tvUsername.text = userBindPayment.userLoginId
            }
        }
        // Rows rebound after a mode change get the listeners that match the new value of loading.
        if (viewModel.loading.value == false) {
            holder.itemView.apply {
                setOnClickListener(
                    DebouncedClickListener(500) {
                        // The item bound to this row is passed when tapped.
                        onItemClickListener.invoke(userBindPayment)
                    },
                )
                // Reordering by long press is only offered when there is more than two items
                if (itemCount > 2) {
                    // Clears the tap listener before entering edit mode, and returns true to
                    // consume the long press.
                    setOnLongClickListener {
                        it.setOnClickListener(null)
                        enterEditMode()
                        true
                    }
                }
            }
        } else {
            holder.itemView.apply {
                setOnClickListener(null)
                // In edit mode, touching an item starts dragging it
                setOnTouchListener { v, event ->
                    if (viewModel.loading.value == true) {
                        // Returns false so the touch still reaches the row's normal handling after
                        // the drag starts.
                        if (event.action == MotionEvent.ACTION_DOWN) {
                            itemTouchHelper.startDrag(holder)
                        }
                    }
                    false
                }
            }
        }
    }

    /**
     * Edit-state row: not clickable, arrow hidden, image inset by startMargin, and no end margin
     * on the text.
     */
    private fun applyCompactLayout(
        holder: View,
        ivImg: ImageView,
        ivNext: ImageView,
        llText: LinearLayout,
    ) {
        holder.isClickable = false
        ivNext.visibility = View.GONE
        (ivImg.layoutParams as? ConstraintLayout.LayoutParams)?.marginStart =
            startMargin
        (llText.layoutParams as? ConstraintLayout.LayoutParams)?.marginEnd = 0
    }

    /**
     * Normal row: clickable, arrow shown, no image inset, and endMargin on the text.
     */
    private fun applyExpandedLayout(
        holder: View,
        ivImg: ImageView,
        ivNext: ImageView,
        llText: LinearLayout,
    ) {
        holder.isClickable = true
        ivNext.visibility = View.VISIBLE
        (ivImg.layoutParams as? ConstraintLayout.LayoutParams)?.marginStart =
            0
        (llText.layoutParams as? ConstraintLayout.LayoutParams)?.marginEnd = endMargin
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        // Passes the item count at creation time, so holders made earlier keep the count they were
        // built with.
        return SignedTypeViewHolder.createViewHolder(parent, itemCount, viewModel)
    }

    /**
     * Both checks compare only paymentCode and paymentName, so a change to any other field, such
     * as an icon or login id, does not cause a rebind.
     */
    private class DiffCallback : DiffUtil.ItemCallback<UserBindPayment>() {
        override fun areItemsTheSame(
            oldItem: UserBindPayment,
            newItem: UserBindPayment,
        ): Boolean {
            return isSameItem(oldItem, newItem)
        }

        override fun areContentsTheSame(
            oldItem: UserBindPayment,
            newItem: UserBindPayment,
        ): Boolean {
            return isSameItem(oldItem, newItem)
        }

        private fun isSameItem(
            oldItem: UserBindPayment,
            newItem: UserBindPayment,
        ): Boolean {
            return oldItem.paymentCode == newItem.paymentCode &&
                oldItem.paymentName == newItem.paymentName
        }
    }

    /**
     * Swaps just the two given positions rather than shifting the items between them. For example,
     * [A, B, C] with 0 to 1 becomes [B, A, C]. It does nothing while items and currentList differ
     * in size, and currentList itself is left unchanged.
     */
    fun moveItem(
        fromPosition: Int,
        toPosition: Int,
    ) {
        if (items.size == currentList.size) {
            Collections.swap(items, fromPosition, toPosition)
            notifyItemMoved(fromPosition, toPosition)
        }
    }

    /**
     * Sets 16dp side margins and the square background on the RecyclerView, then sets loading to
     * true so that later binds use the compact, draggable rows.
     */
    fun enterEditMode() {
        recyclerView?.apply {
            val layoutParams = this.layoutParams
            if (layoutParams is COUIPercentWidthLinearLayout.LayoutParams) {
                layoutParams.marginStart = endMargin
                layoutParams.marginEnd = endMargin
            }

            // Reassigns the params so the changed margins are applied.
            this.layoutParams = layoutParams
            setBackgroundResource(R.drawable.opay_ft_pay_subscription_opay_paysub_square_bg)
        }
        viewModel.loading.value = true
    }

    /**
     * Removes the margins and background that enterEditMode added, then sets loading to false.
     * When edit is true, items is reset to the order of currentList and any swaps are dropped;
     * when it is false, the swapped order is kept.
     */
    fun setEditMode(edit: Boolean) {
        recyclerView?.apply {
            val layoutParams = this.layoutParams
            if (layoutParams is COUIPercentWidthLinearLayout.LayoutParams) {
                layoutParams.marginStart = 0
                layoutParams.marginEnd = 0
            }

            this.layoutParams = layoutParams
            background = null
        }
        if (edit) {
            items.clear()
            items.addAll(currentList)
        }
        viewModel.loading.value = false
    }
}
