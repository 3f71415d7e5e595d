// Stand-in for the COUI widget library's ease-out curve (com.coui.appcompat.animation, obfuscated name b_2;
// not served): the interpolator the screens give their move and fade animators.
package com.coui.appcompat.animation;

import android.view.animation.PathInterpolator;

public class b_2 extends PathInterpolator {
    public b_2() {
        super(0.3f, 0f, 0.1f, 1f);
    }
}
