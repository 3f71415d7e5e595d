/*
 * Keyframed integer value; `createAnimation` gives the stored keyframe list to an
 * `IntegerAnimation`, while the base class holds the list and the static check.
 */
package animatable;

import app.animation.Keyframe;
import keyframe.AnimationProperty;
import keyframe.IntegerAnimation;

import java.util.List;

public class IntegerAnimatable extends BaseKeyframeAnimatable<Integer, Integer> {

  public IntegerAnimatable(List<Keyframe<Integer>> keyframes) {
    super(keyframes);
  }

  @Override
  public AnimationProperty<Integer, Integer> createAnimation() {
    return new IntegerAnimation(keyframes);
  }
}
