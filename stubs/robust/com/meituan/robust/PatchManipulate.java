// Stand-in for the hotfix runtime's patch source (com.meituan.robust, not served): says which patch
// files the executor is to apply.
package com.meituan.robust;

import android.content.Context;

import java.util.List;

public abstract class PatchManipulate {
    protected abstract List<Patch> fetchPatchList(Context context);
}
