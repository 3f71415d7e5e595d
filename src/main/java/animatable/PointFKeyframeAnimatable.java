/*
 * Point value built on the base class that always creates a plain `PointFAnimation`, never the
 * path animation `PointFAnimatable` may choose.
 */
package animatable;

import android.graphics.PointF;

import app.animation.Keyframe;
import keyframe.AnimationProperty;
import keyframe.PointFAnimation;

import java.util.List;

public class PointFKeyframeAnimatable extends BaseKeyframeAnimatable<PointF, PointF> {
  public PointFKeyframeAnimatable(List<Keyframe<PointF>> keyframes) {
    super(keyframes);
  }

  @Override public AnimationProperty<PointF, PointF> createAnimation() {
    return new PointFAnimation(keyframes);
  }
}
