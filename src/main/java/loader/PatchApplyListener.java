package loader;

import com.meituan.robust.Patch;
import com.meituan.robust.RobustCallBack;

import logging2.AppLogger;

/** Logs each patch the runtime applied or refused; subclasses act on the result. */
public class PatchApplyListener implements RobustCallBack {
    @Override
    public void onPatchApplied(boolean result, Patch patch) {
        AppLogger.info("PatchApplyListener", "patch " + patch.getLocalPath() + " applied: " + result);
    }
}
