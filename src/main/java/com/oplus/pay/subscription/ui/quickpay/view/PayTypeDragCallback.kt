/*
 * Lets the user drag signed payment-method rows vertically to reorder them through
 * ItemTouchHelper. When a drag starts, the dragged SignedTypeViewHolder is unbound and remembered,
 * and it is bound again when the gesture goes idle. chooseDropTarget picks the row to swap with.
 * onMove then hands both adapter positions to SignedPayTypeAdapter.moveItem. Swiping is disabled.
 */
package com.oplus.pay.subscription.ui.quickpay.view

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.oplus.pay.subscription.ui.quickpay.adapter.SignedPayTypeAdapter
import pay.subscription.ui.SignedTypeViewHolder
import kotlin.math.abs

/**
 * 开通自动扣款-支付方式
 */
class PayTypeDragCallback(private val mAdapter: SignedPayTypeAdapter) : ItemTouchHelper.Callback() {

    /**
     * Holds the holder of the latest drag, which is used for rebinding on idle and for haptic
     * feedback. It is not cleared afterwards.
     */
    private var mSelViewHolder: SignedTypeViewHolder? = null

    /**
     * 是否可以拖拽
     *
     * @return true为可以 默认为false
     */
    override fun isLongPressDragEnabled(): Boolean {
        // With long-press dragging off, a drag begins only when startDrag is called on the
        // ItemTouchHelper.
        return false
    }

    /**
     * On idle the viewHolder argument may be null, so the saved field is rebound instead.
     */
    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder is SignedTypeViewHolder) {
            mSelViewHolder = viewHolder
            viewHolder.onUnbind()
        }
        if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            mSelViewHolder?.onBind()
        }
    }

    /**
     * 拖拽过程中 当前选择的ItemView会在集合中所有的ItemView中挨个遍历，
     * 目的是按移动方向获取差值最大的那个ItemView，返回目标ViewHolder
     *
     * @param selected 当前选中的ItemView
     * @param dropTargets 当前RecyclerView显示的ItemView集合
     * @param curX 选中的ItemView当前x坐标
     * @param curY 选中的ItemView当前y坐标
     * @return 返回目标ViewHolder
     */
    override fun chooseDropTarget(
        selected: RecyclerView.ViewHolder, dropTargets: List<RecyclerView.ViewHolder>, curX: Int, curY: Int,
    ): RecyclerView.ViewHolder? {
        // right and bottom are the dragged view's current edges. dx and dy are its shift from its
        // laid-out position, and they decide which direction checks run.
        val right = curX + selected.itemView.width
        val bottom = curY + selected.itemView.height
        var target: RecyclerView.ViewHolder? = null
        // All four checks share one best score. If no candidate passes, null is returned and no
        // move happens.
        var bestScore = -1
        val dx = curX - selected.itemView.left
        val dy = curY - selected.itemView.top

        for (i in dropTargets.indices) {
            val curDropTarget = dropTargets[i]
            if (dx > 0) { //如果向右移动
                val diff = curDropTarget.itemView.right - right //计算right与有item右侧的差值
                if (diff < 0 && curDropTarget.itemView.right > selected.itemView.right) { //如果diff<0 说明右侧有空间 且这个item的右边大于selected的右侧
                    val score = abs(diff)
                    if (score > bestScore) {
                        bestScore = score
                        target = curDropTarget
                    }
                }
            }
            if (dx < 0) { //向左移动
                val diff = curDropTarget.itemView.left - curX //计算curX与item左侧的差值
                if (diff > 0 && curDropTarget.itemView.left < selected.itemView.left) { //如果diff>0 说明左侧有空间，且这个item的左侧小于selected的左侧
                    val score = abs(diff)
                    if (score > bestScore) {
                        bestScore = score
                        target = curDropTarget
                    }
                }
            }
            // Example: selected top 200 dragged to curY 120. A midline at 175 scores 55 and one at
            // 125 scores 5, so the adjacent row above wins.
            if (dy < 0) { //向上移动
                val diff = curDropTarget.itemView.top + curDropTarget.itemView.height / 2 - curY //计算curY与item中线的差值
                if (diff > 0 && curDropTarget.itemView.top + curDropTarget.itemView.height / 2 < selected.itemView.top) {
                    val score = abs(diff)
                    if (score > bestScore) {
                        bestScore = score
                        target = curDropTarget
                    }
                }
            }
            // Example: selected 100..150 dragged to curY 190, giving bottom 240. A row at 150..200
            // has midline 175 and scores 65. A row at 200..250 has midline 225 and scores 15. The
            // nearer row wins.
            if (dy > 0) { //向下移动
                val diff = curDropTarget.itemView.bottom - curDropTarget.itemView.height / 2 - bottom //计算bottom与item中线的差值
                if (diff < 0 && curDropTarget.itemView.bottom - curDropTarget.itemView.height / 2 > selected.itemView.bottom) { //如果diff<0 说明下侧有空间，且这个item的中线大于selected的下侧
                    val score = abs(diff)
                    if (score > bestScore) {
                        bestScore = score
                        target = curDropTarget
                    }
                }
            }
        }
        return target
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Only up and down drags are allowed, and swipe flags are 0, so onSwiped stays empty.
        return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
    }

    override fun onMove(
        recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder,
    ): Boolean {
        // Rows of different view types never swap; false leaves both in place.
        if (viewHolder.itemViewType != target.itemViewType) {
            return false
        }
        mSelViewHolder?.itemView?.performHapticFeedback(302, 0)
        // Returning true tells ItemTouchHelper that the move was made.
        mAdapter.moveItem(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }

    /**
     * 不支持侧滑，无需处理
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }
}
