/*
 * Binds a list of integer amounts to selectable grid items and reports the chosen position to an
 * AmountSelectListener. Each view holder routes clicks on its ll_area view to onItemChildClick,
 * which moves the selected state from the previous view to the tapped one. bindAmount clicks the
 * first item once, so an amount is selected without user input.
 */
package com.oplus.pay.cn.card.ui;

import android.view.View;
import android.view.ViewGroup;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;

import java.util.List;

import quickadapter.BaseRecyclerAdapter;
import quickadapter.BaseViewHolder;

/**
 * 卡支付充值面额选择适配器
 *
 */
public class CardAmountAdapter extends BaseRecyclerAdapter<Integer> implements BaseRecyclerAdapter.OnItemChildClickListener {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Optional; set it before items bind, or the default selection of position 0 is not reported.
     */
    private AmountSelectListener listener;
    /**
     * The item view currently shown as selected, null until the first click; it also gates the
     * default click in bindAmount.
     */
    private View selectedView;

    public CardAmountAdapter(List<Integer> data) {
        super(R.layout.opay_lib_ui_item_gridview_amount, data);
    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{parent, new Integer(viewType)}, this,
                changeQuickRedirect, false, 4745, new Class[]{ViewGroup.class, int.class}, BaseViewHolder.class);
        if (result.isSupported) {
            return (BaseViewHolder) result.result;
        }
        BaseViewHolder holder = super.createItemViewHolder(parent, viewType);
        // Clicks on the amount area are reported to this adapter
        holder.addChildClickViewIds(R.id.ll_area);
        // Called again for each holder created, always with the same listener.
        setChildClickListener(this);
        return holder;
    }

    @Override
    public void convert(BaseViewHolder holder, Integer item) {
        if (PatchProxy.proxy(new Object[]{holder, item}, this, changeQuickRedirect, false, 4748,
                new Class[]{BaseViewHolder.class, Object.class}, void.class).isSupported) {
            return;
        }
        bindAmount(holder, item);
    }

    public void bindAmount(BaseViewHolder holder, Integer item) {
        if (PatchProxy.proxy(new Object[]{holder, item}, this, changeQuickRedirect, false, 4746,
                new Class[]{BaseViewHolder.class, Integer.class}, void.class).isSupported) {
            return;
        }
        // Zero or negative amounts show as empty text: 0 shows "" while 50 shows "50".
        if (item > 0) {
            holder.setText(R.id.tv_amount, String.valueOf(item));
        } else {
            holder.setText(R.id.tv_amount, "");
        }
        // The first amount is selected by default
        if (holder.getAdapterPosition() == 0 && selectedView == null) {
            // performClick takes the same path as a tap, so onItemChildClick selects position 0
            // and notifies the listener.
            holder.getView(R.id.ll_area).performClick();
        }
    }

    public void setListener(AmountSelectListener listener) {
        this.listener = listener;
    }

    public interface AmountSelectListener {
        void onAmountSelected(int position);
    }

    @Override
    public void onItemChildClick(BaseRecyclerAdapter adapter, View view, int position) {
        if (PatchProxy.proxy(new Object[]{adapter, view, new Integer(position)}, this, changeQuickRedirect, false, 4747,
                new Class[]{BaseRecyclerAdapter.class, View.class, int.class}, void.class).isSupported) {
            return;
        }
        // Clearing the previous view keeps at most one item marked as selected.
        if (selectedView != null) {
            selectedView.setSelected(false);
        }
        selectedView = view;
        view.setSelected(true);
        if (listener != null) {
            listener.onAmountSelected(position);
        }
    }
}
