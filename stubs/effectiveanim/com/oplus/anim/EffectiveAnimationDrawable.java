// Stand-in for the EffectiveAnimation drawable (com.oplus.anim, a Lottie fork that is not served):
// the served Lottie drawable does the work.
package com.oplus.anim;

import com.airbnb.lottie.LottieDrawable;

public class EffectiveAnimationDrawable extends LottieDrawable {
}
