/*
 * Keyframed `ShapeData` whose keyframes are aligned during construction, so the start and end
 * shapes of each keyframe share one point array before a `ShapeDataAnimation` is built from them.
 */
package animatable;

import app.animation.Keyframe;
import keyframe.AnimationProperty;
import keyframe.ShapeDataAnimation;
import shape.ShapeData;

import java.util.Arrays;
import java.util.List;

public class ShapeDataAnimatable extends BaseKeyframeAnimatable<ShapeData, ShapeData> {
  public ShapeDataAnimatable(List<Keyframe<ShapeData>> keyframes) {
    // The caller's list is rewritten in place with `set`, so it must be a mutable list; the same
    // list object becomes the stored keyframes.
    super(alignKeyframes(keyframes));
  }

  // Gives both ends of the keyframe the same set of points when their point counts differ.
  private static Keyframe<ShapeData> alignKeyframe(Keyframe<ShapeData> keyframe) {
    ShapeData startShapeData = keyframe.startValue;
    ShapeData endShapeData = keyframe.endValue;
    // Keyframes with a null end, or with equal point counts, pass through unchanged, even when the
    // point values themselves differ.
    if (startShapeData == null || endShapeData == null ||
        startShapeData.getPoints().length == endShapeData.getPoints().length) {
      return keyframe;
    }

    // Example: start points `[0, 0.5]` and end points `[0.5, 0.25, 1]` both become `[0, 0.25, 0.5,
    // 1]`.
    float[] points = mergeSortedUnique(startShapeData.getPoints(), endShapeData.getPoints());

    return keyframe.createKeyframe(startShapeData.withPoints(points), endShapeData.withPoints(points));
  }

  private static List<Keyframe<ShapeData>> alignKeyframes(List<Keyframe<ShapeData>> keyframes) {
    for (int i = 0; i < keyframes.size(); i++) {
      keyframes.set(i, alignKeyframe(keyframes.get(i)));
    }

    return keyframes;
  }

  /**
   * Returns a new float[] which contains one entry for each unique float in first and second.
   * The returned list will be sorted.
   */
  static float[] mergeSortedUnique(float[] first, float[] second) {
    int newSize = first.length + second.length;
    float[] newArray = new float[newSize];
    System.arraycopy(first, 0, newArray, 0, first.length);
    System.arraycopy(second, 0, newArray, first.length, second.length);
    Arrays.sort(newArray);

    // NaN compares unequal to every float, so the first element is always kept.
    float prevNum = Float.NaN;
    int i = 0;
    for (int j = 0; j < newSize; j++) {
      float num = newArray[j];
      // After sorting, equal values sit next to each other, so comparing with the last kept value
      // is enough to drop repeats. Example: `[0, 0.5, 0.5, 1]` leaves `i` at 3.
      if (num != prevNum) {
        newArray[i] = newArray[j];
        prevNum = num;
        i++;
      }
    }

    // Trims to the `i` unique values packed at the front.
    return Arrays.copyOfRange(newArray, 0, i);
  }

  @Override public AnimationProperty<ShapeData, ShapeData> createAnimation() {
    return new ShapeDataAnimation(keyframes);
  }
}
