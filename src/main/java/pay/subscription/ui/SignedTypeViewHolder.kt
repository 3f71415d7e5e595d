/*
 * Builds and holds the row for a signed pay type in a RecyclerView. It chooses the row layout from
 * the view model's loading state and drives a press-scale animation from onBind and onUnbind.
 */
package pay.subscription.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.RecyclerView
import com.oplus.pay.R
import com.oplus.pay.subscription.ui.quickpay.view.PressScaleAnimator
import com.oplus.pay.subscription.viewmodel.PayTypeListViewModel

/**
 * 签约类型viewHolder
 */
class SignedTypeViewHolder private constructor(itemView: View, viewModel: PayTypeListViewModel,index: Int) :
        RecyclerView.ViewHolder(itemView), COUIRecyclerView.c_2 {
    //弹性动画
    private val animator = PressScaleAnimator(itemView)

    fun onBind() {
        animator.onRelease()
    }

    fun onUnbind() {
        animator.onPress()
    }

    override fun a(): Boolean {
        return false
    }

    /**
     * The constructor is private, so holders come only from this factory.
     */
    companion object SignedTypeViewHolderFactory {
        fun createViewHolder(parent: ViewGroup, i: Int, viewModel: PayTypeListViewModel): RecyclerView.ViewHolder {
            // The edit layout is used only while loading is exactly true; false or null gives the
            // plain layout.
            val view: View = if (viewModel.loading.value == true){
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.opay_ft_pay_subscription_opay_paysub_signed_type_edit_commonview, parent, false)
            }else{
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.opay_ft_pay_subscription_opay_paysub_signed_type_commonview, parent, false)

            }

            return  SignedTypeViewHolder(view, viewModel, i)

        }
    }
}
