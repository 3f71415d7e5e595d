/*
 * Declares a keyframed value that builds an animation property yielding `A` from keyframes of `K`.
 */
package animatable;

import app.animation.Keyframe;
import keyframe.AnimationProperty;

import java.util.List;

public interface AnimatableValue<K, A> {
  AnimationProperty<K, A> createAnimation();

  List<Keyframe<K>> getKeyframes();

  boolean isStatic();
}
