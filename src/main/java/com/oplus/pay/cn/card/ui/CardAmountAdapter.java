package com.oplus.pay.cn.card.ui;

import android.view.View;
import android.view.ViewGroup;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;

import java.util.List;

import quickadapter.a_2;
import quickadapter.b_2;

/**
 * 卡支付充值面额选择适配器
 *
 */
public class CardAmountAdapter extends a_2 implements a_2.c_2 {
    /**
     * Grid of top-up amounts. One item view at a time carries the selected state.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    private AmountSelectListener listener;
    private View selectedView;

    public CardAmountAdapter(List<Integer> data) {
        super(R.layout.opay_lib_ui_item_gridview_amount, data);
    }

    @Override
    public b_2 n(ViewGroup parent, int viewType) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{parent, new Integer(viewType)}, this,
                changeQuickRedirect, false, 4745, new Class[]{ViewGroup.class, int.class}, b_2.class);
        if (result.isSupported) {
            return (b_2) result.result;
        }
        b_2 holder = super.n(parent, viewType);
        // Clicks on the amount area are reported to this adapter
        holder.h(R.id.ll_area);
        r(this);
        return holder;
    }

    @Override
    public void f(b_2 holder, Object item) {
        if (PatchProxy.proxy(new Object[]{holder, item}, this, changeQuickRedirect, false, 4748,
                new Class[]{b_2.class, Object.class}, void.class).isSupported) {
            return;
        }
        // The data list is List<Integer>, so every item can be cast.
        bindAmount(holder, (Integer) item);
    }

    public void bindAmount(b_2 holder, Integer item) {
        if (PatchProxy.proxy(new Object[]{holder, item}, this, changeQuickRedirect, false, 4746,
                new Class[]{b_2.class, Integer.class}, void.class).isSupported) {
            return;
        }
        // Zero or negative amounts show an empty label. A null item would fail when unboxed here.
        if (item > 0) {
            holder.n(R.id.tv_amount, String.valueOf(item));
        } else {
            holder.n(R.id.tv_amount, "");
        }
        // The first amount is selected by default
        if (holder.getAdapterPosition() == 0) {
            holder.l(R.id.ll_area).performClick();
        }
    }

    /**
     * May be set after binding. Clicks made before then update only the selected state.
     */
    public void setListener(AmountSelectListener listener) {
        this.listener = listener;
    }

    public interface AmountSelectListener {
        void onAmountSelected(int position);
    }

    @Override
    public void d(a_2 adapter, View view, int position) {
        if (PatchProxy.proxy(new Object[]{adapter, view, new Integer(position)}, this, changeQuickRedirect, false, 4747,
                new Class[]{a_2.class, View.class, int.class}, void.class).isSupported) {
            return;
        }
        // Clears the previous selection first, so at most one view stays selected.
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
