// Stand-in for the hotfix runtime's patch description (com.meituan.robust, not served): a patch file
// found on the device, by name and path.
package com.meituan.robust;

public class Patch {
    private String name;
    private String localPath;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
