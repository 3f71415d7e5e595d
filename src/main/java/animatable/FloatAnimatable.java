/*
 * Keyframed float value whose `createAnimation` passes the stored keyframes to a `FloatAnimation`;
 * storage and the static check come from the base class.
 */
package animatable;

import app.animation.Keyframe;
import keyframe.AnimationProperty;
import keyframe.FloatAnimation;

import java.util.List;

public class FloatAnimatable extends BaseKeyframeAnimatable<Float, Float> {
  public FloatAnimatable(List<Keyframe<Float>> keyframes) {
    super(keyframes);
  }

  @Override public AnimationProperty<Float, Float> createAnimation() {
    return new FloatAnimation(keyframes);
  }
}
