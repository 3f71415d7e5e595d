/*
 * Supplies the data binding framework with the mappers this module depends on: collectDependencies
 * returns a new list holding the base adapters mapper and the card support mapper, unless an
 * installed Robust patch redirect supplies the list instead.
 */
package com.oplus.pay.bank;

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
        // When a Robust patch redirect handles this method, its result is returned in place of the
        // list built below.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 458, new Class[0], List.class);
        if (proxy.isSupported) {
            return (List) proxy.result;
        }
        // A new list is built on every call, sized for its two entries.
        ArrayList<DataBinderMapper> arrayList = new ArrayList<>(2);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        arrayList.add(new com.support.card.DataBinderMapperImpl());
        return arrayList;
    }
}
