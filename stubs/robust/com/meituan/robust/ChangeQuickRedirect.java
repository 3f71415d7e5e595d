// Stand-in for the hotfix runtime's redirect hook (com.meituan.robust, not served): a patch that is
// loaded sets one on a class's static `changeQuickRedirect` field; until then the field stays null.
package com.meituan.robust;

public interface ChangeQuickRedirect {
    /** Whether this patch replaces the method numbered {@code methodNo}. */
    boolean isSupport(int methodNo, Object[] args, Object thiz, boolean isStatic);

    /** Runs the patched method numbered {@code methodNo} and returns its result. */
    Object accessDispatch(int methodNo, Object[] args, Object thiz, boolean isStatic);
}
