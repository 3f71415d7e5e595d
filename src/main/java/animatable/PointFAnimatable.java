/*
 * Point value that keeps its own keyframe list instead of extending the base class.
 */
package animatable;

import android.graphics.PointF;

import app.animation.Keyframe;
import keyframe.AnimationProperty;
import keyframe.PointFAnimation;
import keyframe.PointFPathAnimation;

import java.util.List;

public class PointFAnimatable implements AnimatableValue<PointF, PointF> {
  private final List<Keyframe<PointF>> keyframes;

  public PointFAnimatable(List<Keyframe<PointF>> keyframes) {
    this.keyframes = keyframes;
  }

  @Override
  public AnimationProperty<PointF, PointF> createAnimation() {
    // Only the first keyframe decides the animation type: no interpolators gives
    // `PointFAnimation`, otherwise `PointFPathAnimation`; an empty list throws from `get(0)`.
    if (keyframes.get(0).hasNoInterpolators()) {
      return new PointFAnimation(keyframes);
    }
    return new PointFPathAnimation(keyframes);
  }

  @Override public List<Keyframe<PointF>> getKeyframes() {
    return keyframes;
  }

  @Override public boolean isStatic() {
    // Unlike the base class, an empty list is not treated as static here.
    return keyframes.size() == 1 && keyframes.get(0).hasNoInterpolators();
  }
}
