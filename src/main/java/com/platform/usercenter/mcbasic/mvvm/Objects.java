package com.platform.usercenter.mcbasic.mvvm;

/**
 * Null-safe equality, as java.util.Objects gives from API 19 on.
 */
public final class Objects {
    private Objects() {
    }

    public static boolean equals(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
