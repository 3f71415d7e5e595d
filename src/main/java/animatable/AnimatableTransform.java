/*
 * Groups the keyframed properties of one transform: anchor point, position, scale, rotation,
 * opacity, start and end opacity, skew and skew angle. `createAnimation` wraps the whole object in
 * a `TransformAnimation`, which takes its values from these getters. The no-argument constructor
 * leaves every property null, so code reading the getters must handle null. `toContent` returns
 * null, so a transform yields no `Content` object of its own.
 */
package animatable;

import android.graphics.PointF;

import com.oplus.anim.EffectiveAnimationDrawable;
import com.oplus.anim.model.layer.BaseLayer;

import composition.Composition;
import content.Content;
import keyframe.TransformAnimation;
import shape.ContentModel;

public class AnimatableTransform implements ContentModel {

  private final PointFAnimatable anchorPoint;
  /**
   * Typed as the interface, so it can hold a `PointFAnimatable`, a `PointFKeyframeAnimatable` or a
   * `SplitPointFAnimatable`.
   */
  private final AnimatableValue<PointF, PointF> position;
  private final VectorAnimatable scale;
  private final FloatAnimatable rotation;
  private final IntegerStepAnimatable opacity;
  private final FloatAnimatable startOpacity;
  private final FloatAnimatable endOpacity;
  private final FloatAnimatable skew;
  private final FloatAnimatable skewAngle;

  public AnimatableTransform() {
    this(null, null, null, null, null, null, null, null, null);
  }

  public TransformAnimation createAnimation() {
    return new TransformAnimation(this);
  }

  /**
   * The parameter order differs from the field order: `skew` and `skewAngle` come before
   * `startOpacity` and `endOpacity`, and positional callers must follow this order.
   */
  public AnimatableTransform(
      PointFAnimatable anchorPoint,
      AnimatableValue<PointF, PointF> position,
      VectorAnimatable scale,
      FloatAnimatable rotation,
      IntegerStepAnimatable opacity,
      FloatAnimatable skew,
      FloatAnimatable skewAngle,
      FloatAnimatable startOpacity,
      FloatAnimatable endOpacity) {
    this.anchorPoint = anchorPoint;
    this.position = position;
    this.scale = scale;
    this.rotation = rotation;
    this.opacity = opacity;
    this.skew = skew;
    this.skewAngle = skewAngle;
    this.startOpacity = startOpacity;
    this.endOpacity = endOpacity;
  }

  public PointFAnimatable getAnchorPoint() {
    return anchorPoint;
  }

  public FloatAnimatable getSkewAngle() {
    return skewAngle;
  }

  public IntegerStepAnimatable getOpacity() {
    return opacity;
  }

  public AnimatableValue<PointF, PointF> getPosition() {
    return position;
  }

  public FloatAnimatable getRotation() {
    return rotation;
  }

  public VectorAnimatable getScale() {
    return scale;
  }

  public FloatAnimatable getStartOpacity() {
    return startOpacity;
  }

  public FloatAnimatable getEndOpacity() {
    return endOpacity;
  }

  public FloatAnimatable getSkew() {
    return skew;
  }


  /**
   * Always returns null, so callers get no content from a transform.
   */
  @Override
  public Content toContent(EffectiveAnimationDrawable effectiveAnimationDrawable, Composition composition, BaseLayer layer) {
    return null;
  }
}
