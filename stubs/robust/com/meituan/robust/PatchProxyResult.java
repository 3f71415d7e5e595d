// Stand-in for the hotfix runtime's proxy answer (com.meituan.robust, not served).
package com.meituan.robust;

public class PatchProxyResult {
    public boolean isSupported;
    public Object result;
}
