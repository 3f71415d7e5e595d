/*
 * Supplies the value of an animated property at a point between two keyframes. interpolate packs
 * the frame span, both end values and the three progress figures into the value calculator and
 * passes the result to getValue.
 */
package app.animation;

import keyframe.AnimationProperty;

public class KeyframeValueProvider<T> {

    private final ValueCalculator<T> valueCalculator = new ValueCalculator<>();
    protected T value = null;

    public KeyframeValueProvider() {

    }

    public KeyframeValueProvider(T value) {
        this.value = value;
    }

    /**
     * Overridable hook that in this base version ignores the calculator and returns the fixed
     * value, which stays null when the no-argument constructor is used.
     */
    public T getValue(ValueCalculator<T> valueCalculator) {
        return value;
    }

    public final void addUpdateListener(AnimationProperty<?, ?> keyframeAnimation) {
    }

    /**
     *
     * @param keyframeStartFrame 关键帧开始帧
     * @param keyframeEndFrame  关键帧结束帧
     * @param startValue 开始值
     * @param endValue 结束值
     * @param linearKeyframeProgress 线性关键帧进度
     * @param interpolatedKeyframeProgress 插值关键帧进度t
     * @param overallProgress 整体进度
     * @return 插值
     */
    public final T interpolate(float keyframeStartFrame, float keyframeEndFrame, T startValue, T endValue,
                               float linearKeyframeProgress, float interpolatedKeyframeProgress,
                               float overallProgress) {
        return getValue(valueCalculator.set(
                keyframeStartFrame, keyframeEndFrame,//
                startValue, endValue,//
                linearKeyframeProgress, interpolatedKeyframeProgress,//
                overallProgress
                ));
    }


}
