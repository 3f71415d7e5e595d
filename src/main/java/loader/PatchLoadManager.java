/*
 * Starts the hotfix runtime on a patch stored on the device through one shared instance. It
 * records whether the last load succeeded and reports each result to PatchStatistics.
 */
package loader;

import android.content.Context;

import com.meituan.robust.PatchExecutor;

import ofix.config.OFixSdkConfig;
import statistics.PatchStatistics;

/** Loads a patch already saved on the device through the hotfix runtime, and forgets a deleted one. */
public class PatchLoadManager {
    private static final PatchLoadManager INSTANCE = new PatchLoadManager();
    private OFixSdkConfig config;
    /**
     * Written from the runtime's result callback and read by isLoaded on other threads; false
     * until a load reports success.
     */
    private volatile boolean loaded;

    public static PatchLoadManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, OFixSdkConfig config) {
        this.config = config;
    }

    public void loadExistingPatch(Context context, String patchDir, String patchName, String implClassName) {
        // start returns before the patch is applied; the result comes later through
        // onPatchApplied, which logs it, stores it in loaded and reports it.
        new PatchExecutor(context, new PatchLoadParams(patchDir, patchName, implClassName), new PatchApplyListener() {
            @Override
            public void onPatchApplied(boolean result, com.meituan.robust.Patch patch) {
                super.onPatchApplied(result, patch);
                loaded = result;
                PatchStatistics.getInstance().reportLoadResult(result);
            }
        }).start();
    }

    public void onPatchDeleted(String patchDir) {
        loaded = false;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
