package com.oplus.nearx.mivavik.sdk.task.params;

import java.io.Serializable;

/** What every patch task is given: the kind of update, where patches go and which patch it is. */
public abstract class BaseConfigParams implements Serializable {
    protected int updateType;
    protected String tempPatchDir;
    protected String patchDir;
    protected String sdkKey;
    protected int patchId;

    public int getUpdateType() {
        return updateType;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public String getTempPatchDir() {
        return tempPatchDir;
    }

    public String getPatchDir() {
        return patchDir;
    }

    public String getSdkKey() {
        return sdkKey;
    }

    public int getPatchId() {
        return patchId;
    }
}
