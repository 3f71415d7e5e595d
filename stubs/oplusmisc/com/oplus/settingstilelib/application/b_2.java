// Stand-in for a switch of the system Settings tile library (com.oplus.settingstilelib, obfuscated
// name kept, not served): d() its key, c() its category, e() its state, h(checked) sets it and
// answers whether it changed, b(checked) its summary for a state.
package com.oplus.settingstilelib.application;

public abstract class b_2 {
    public abstract String d();

    public abstract a_2 c();

    public abstract String b(boolean checked);

    public abstract boolean e();

    public abstract boolean h(boolean checked);

    /** The Settings category a switch is shown in. */
    public static class a_2 {
        public final String category;

        public a_2(String category) {
            this.category = category;
        }
    }
}
