// Stand-in for the hotfix runtime's executor (com.meituan.robust, not served). The runtime loads a
// patch's compiled Android code and sets the patched classes' changeQuickRedirect; code of that kind
// doesn't load on this JVM host, so every patch found is reported as not applied and every guarded
// method keeps running its own body.
package com.meituan.robust;

import android.content.Context;

import java.util.List;

public class PatchExecutor extends Thread {
    protected final Context context;
    protected final PatchManipulate patchManipulate;
    protected final RobustCallBack robustCallBack;

    public PatchExecutor(Context context, PatchManipulate patchManipulate, RobustCallBack robustCallBack) {
        this.context = context.getApplicationContext();
        this.patchManipulate = patchManipulate;
        this.robustCallBack = robustCallBack;
    }

    @Override
    public void run() {
        List<Patch> patches = patchManipulate.fetchPatchList(context);
        if (patches == null) {
            return;
        }
        for (Patch patch : patches) {
            robustCallBack.onPatchApplied(false, patch);
        }
    }
}
