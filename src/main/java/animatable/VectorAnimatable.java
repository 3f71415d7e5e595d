/*
 * Keyframed `FloatSize` pair that `createAnimation` turns into a `FloatSizeAnimation`;
 * `AnimatableTransform` uses it for scale.
 */
package animatable;

import app.animation.FloatSize;
import app.animation.Keyframe;
import keyframe.AnimationProperty;
import keyframe.FloatSizeAnimation;

import java.util.List;

public class VectorAnimatable extends BaseKeyframeAnimatable<FloatSize, FloatSize> {
  public VectorAnimatable(List<Keyframe<FloatSize>> keyframes) {
    super(keyframes);
  }

  @Override public AnimationProperty<FloatSize, FloatSize> createAnimation() {
    return new FloatSizeAnimation(keyframes);
  }
}
