// Stand-in for the hotfix runtime's dispatch (com.meituan.robust, not served). Every guarded method
// asks here first: when its class has a redirect that supports the method, the redirect runs it;
// otherwise the answer is "not supported" and the method runs its own body.
package com.meituan.robust;

public final class PatchProxy {
    private PatchProxy() {
    }

    public static boolean isSupport(Object[] args, Object thiz, ChangeQuickRedirect redirect, boolean isStatic,
                                    int methodNo, Class<?>[] paramTypes, Class<?> returnType) {
        return redirect != null && redirect.isSupport(methodNo, args, thiz, isStatic);
    }

    public static Object accessDispatch(Object[] args, Object thiz, ChangeQuickRedirect redirect, boolean isStatic,
                                        int methodNo, Class<?>[] paramTypes, Class<?> returnType) {
        return redirect.accessDispatch(methodNo, args, thiz, isStatic);
    }

    public static PatchProxyResult proxy(Object[] args, Object thiz, ChangeQuickRedirect redirect, boolean isStatic,
                                         int methodNo, Class<?>[] paramTypes, Class<?> returnType) {
        PatchProxyResult answer = new PatchProxyResult();
        if (isSupport(args, thiz, redirect, isStatic, methodNo, paramTypes, returnType)) {
            answer.isSupported = true;
            answer.result = accessDispatch(args, thiz, redirect, isStatic, methodNo, paramTypes, returnType);
        }
        return answer;
    }
}
