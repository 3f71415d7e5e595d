/*
 * Holds the settings of a cancel task: the update kind, the temporary and final patch folders, and
 * the name of the patch file to delete.
 */
package com.oplus.nearx.mivavik.sdk.task.params;

/** A cancel task: which patch file to delete from the patch folder. */
public class CancelConfigParams extends BaseConfigParams {
    private final String delPatchName;

    public CancelConfigParams(int updateType, String tempPatchDir, String patchDir, String delPatchName) {
        this.updateType = updateType;
        this.tempPatchDir = tempPatchDir;
        this.patchDir = patchDir;
        // sdkKey and patchId are not set here, so they keep the base class defaults, null and 0.
        this.delPatchName = delPatchName;
    }

    public String getDelPatchName() {
        return delPatchName;
    }

    @Override
    public String toString() {
        return "CancelConfigParams{updateType=" + updateType + ", patchDir='" + patchDir
                + "', delPatchName='" + delPatchName + "'}";
    }
}
