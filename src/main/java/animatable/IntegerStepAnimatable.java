/*
 * Keyframed integer value like `IntegerAnimatable`, but it builds an `IntegerStepAnimation` from
 * the keyframes; `AnimatableTransform` uses this type for opacity.
 */
package animatable;

import app.animation.Keyframe;
import keyframe.AnimationProperty;
import keyframe.IntegerStepAnimation;

import java.util.List;

public class IntegerStepAnimatable extends BaseKeyframeAnimatable<Integer, Integer> {

  public IntegerStepAnimatable(List<Keyframe<Integer>> keyframes) {
    super(keyframes);
  }

  @Override public AnimationProperty<Integer, Integer> createAnimation() {
    return new IntegerStepAnimation(keyframes);
  }
}
