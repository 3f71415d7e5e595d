/*
 * Shared base that holds the keyframe list; subclasses only choose which animation
 * `createAnimation` builds.
 */
package animatable;

import app.animation.Keyframe;

import java.util.Arrays;
import java.util.List;

public abstract class BaseKeyframeAnimatable<V, O> implements AnimatableValue<V, O> {
  final List<Keyframe<V>> keyframes;

  BaseKeyframeAnimatable(List<Keyframe<V>> keyframes) {
    this.keyframes = keyframes;
  }

  @Override
  public List<Keyframe<V>> getKeyframes() {
    return keyframes;
  }

  @Override
  public boolean isStatic() {
    // Static when there are no keyframes, or exactly one keyframe without interpolators, such as a
    // single fixed value.
    return keyframes.isEmpty() || (keyframes.size() == 1 && keyframes.get(0).hasNoInterpolators());
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // An empty keyframe list gives an empty string.
    if (!keyframes.isEmpty()) {
      sb.append("values=").append(Arrays.toString(keyframes.toArray()));
    }
    return sb.toString();
  }
}
