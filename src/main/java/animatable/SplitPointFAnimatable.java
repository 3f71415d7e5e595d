/*
 * Point value stored as separate x and y float animatables; `createAnimation` combines their two
 * `FloatAnimation`s in a `SplitPointFAnimation`.
 */
package animatable;

import android.graphics.PointF;

import app.animation.Keyframe;
import keyframe.AnimationProperty;
import keyframe.SplitPointFAnimation;

import java.util.List;

public class SplitPointFAnimatable implements AnimatableValue<PointF, PointF> {
  private final FloatAnimatable xDimension;
  private final FloatAnimatable yDimension;

  public SplitPointFAnimatable(FloatAnimatable xDimension, FloatAnimatable yDimension) {
    this.xDimension = xDimension;
    this.yDimension = yDimension;
  }

  @Override
  public AnimationProperty<PointF, PointF> createAnimation() {
    return new SplitPointFAnimation(xDimension.createAnimation(), yDimension.createAnimation());
  }

  @Override
  public List<Keyframe<PointF>> getKeyframes() {
    // There is no single point keyframe list, so callers must not ask for one from this type.
    throw new UnsupportedOperationException(
        "Cannot call getKeyframes on AnimatableSplitDimensionPathValue.");
  }

  @Override
  public boolean isStatic() {
    // Static only when both the x and the y dimension are static.
    return xDimension.isStatic() && yDimension.isStatic();
  }
}
