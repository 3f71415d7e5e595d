// Stand-in for the COUI widget library's ease-in-out curve (com.coui.appcompat.animation, obfuscated name
// e_2; not served): the interpolator the screens give their show and hide animators and scrollers.
package com.coui.appcompat.animation;

import android.view.animation.PathInterpolator;

public class e_2 extends PathInterpolator {
    public e_2() {
        super(0.33f, 0f, 0.67f, 1f);
    }
}
