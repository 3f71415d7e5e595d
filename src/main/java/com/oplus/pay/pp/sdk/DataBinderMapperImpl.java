/*
 * Collects the data-binding mappers of the modules this one depends on, so binding lookups can
 * reach their generated classes. collectDependencies first lets a PatchProxy patch supply the
 * list. Otherwise it builds a new list on each call.
 */
package com.oplus.pay.pp.sdk;

import android.util.SparseIntArray;

import androidx.databinding.DataBinderMapper;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    public static ChangeQuickRedirect changeQuickRedirect;

    static {
        new SparseIntArray(0);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8855, new Class[0], List.class);
        if (proxy.isSupported) {
            return (List) proxy.result;
        }
        // The capacity matches the three mappers added below, in the order base adapters, bank,
        // then trade.
        ArrayList<DataBinderMapper> arrayList = new ArrayList<>(3);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        arrayList.add(new com.oplus.pay.bank.DataBinderMapperImpl());
        arrayList.add(new com.oplus.pay.trade.DataBinderMapperImpl());
        return arrayList;
    }
}
