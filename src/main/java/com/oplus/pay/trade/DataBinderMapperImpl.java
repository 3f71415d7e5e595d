/*
 * Data binding mapper for this module: a static block registers one layout in layoutIds, and
 * collectDependencies gives the binding framework the mappers of four other libraries so that
 * their layouts can be resolved as well. Before running its own body, collectDependencies asks
 * PatchProxy whether a patch replaces it, and returns the patch's result when isSupported is true.
 */
package com.oplus.pay.trade;

import android.util.SparseIntArray;

import androidx.databinding.DataBinderMapper;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * The capacity of 1 matches the single layout id that the static block puts here, mapped to
     * the value 1.
     */
    private static final SparseIntArray layoutIds = new SparseIntArray(1);

    static {
        layoutIds.put(R.layout.opay_ft_trade_center_trade_center_appbar_with_divider_layout, 1);
    }

    public DataBinderMapperImpl() {
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 15942, new Class[0], List.class);
        if (proxy.isSupported) {
            return (List) proxy.result;
        }
        // A new list is built on every call, and its capacity of 4 matches the four mappers added
        // below.
        ArrayList<DataBinderMapper> mapperList = new ArrayList<DataBinderMapper>(4);
        mapperList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        mapperList.add(new com.support.card.DataBinderMapperImpl());
        mapperList.add(new com.support.component.DataBinderMapperImpl());
        mapperList.add(new com.support.emptyview.DataBinderMapperImpl());
        return mapperList;
    }
}
