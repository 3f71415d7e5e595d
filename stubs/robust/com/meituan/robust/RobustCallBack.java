// Stand-in for the hotfix runtime's callback (com.meituan.robust, not served): told for each patch
// whether it was applied.
package com.meituan.robust;

public interface RobustCallBack {
    void onPatchApplied(boolean result, Patch patch);
}
