/*
 * Keyframes of `ShapePath` values that `createAnimation` turns into a `PathAnimation` whose output
 * is an `android.graphics.Path`.
 */
package animatable;

import android.graphics.Path;

import app.animation.Keyframe;
import keyframe.PathAnimation;
import shape.ShapePath;

import java.util.List;

public class PathAnimatable extends BaseKeyframeAnimatable<ShapePath, Path> {
  public PathAnimatable(List<Keyframe<ShapePath>> keyframes) {
    super(keyframes);
  }

  @Override public PathAnimation createAnimation() {
    return new PathAnimation(keyframes);
  }
}
