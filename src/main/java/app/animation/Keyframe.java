/*
 * Describes one keyframe of an animation: the values at its start and end, the curve or curves
 * used between them, and the frame span it covers. Frames are turned into progress fractions of
 * the whole composition, cached on first use, and containsProgress uses those fractions to tell
 * whether an overall progress falls in this keyframe. With no composition the keyframe covers the
 * whole 0 to 1 range, as static and copied keyframes do. Typed getters unbox Float or Integer
 * values once and keep the result.
 */
package app.animation;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import androidx.annotation.Nullable;

import composition.Composition;

/**
 * 关键帧
 * @param <T> 不同动画类型其值的类型是不同
 * @property [startValue]
 * @property [endValue]
 * @property [startFrame]
 * @property [endFrame]
 * @property [interpolator]
 */
public class Keyframe<T> {

    /**
     * Null for static and copied keyframes, and each progress getter checks it first and returns
     * the full 0 to 1 range in that case.
     */
    private final Composition _composition;

    /**
     * 开始值
     * */
    public final T startValue;

    /**
     * 结束值
     * */
    public T endValue;

    /**
     * 插值器
     * */
    public final Interpolator interpolator;

    /**
     * 位置差值器X
     * */
    @Nullable
    public final Interpolator xInterpolator;

    /**
     * 位置差值器Y
     * */
    @Nullable
    public final Interpolator yInterpolator;

    /**
     * 开始帧
     * */
    public final float startFrame;

    /**
     * 结束帧
     * */
    @Nullable
    public Float endFrame;

    // 路径控制点
    @Nullable
    public PointF controlPointIn = null;

    @Nullable
    public PointF controlPointOut = null;

    // 缓存开始值和结束值, 避免重复拆箱
    private float cachedStartValueFloat = -3987645.8f;
    /**
     * These sentinel values mark a cache as not filled yet, so a real value equal to the sentinel
     * is unboxed again on each call.
     */
    private float cachedEndValueFloat = -3987645.8f;
    private int cachedStartValueInt = 784923401;
    private int cachedEndValueInt = 784923401;

    // 缓存开始/结束进度
    private float cachedStartProgress = Float.MIN_VALUE;
    /**
     * Float.MIN_VALUE is the smallest positive float, not a negative one, and it serves only as
     * the not-computed-yet marker.
     */
    private float cachedEndProgress = Float.MIN_VALUE;

    /**
     * Keyframe with one interpolator for the whole value, with the x and y interpolators left
     * null.
     */
    public Keyframe(Composition composition, T startValue, T endValue, Interpolator interpolator,
                     float startFrame, @Nullable Float endFrame) {
        _composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        yInterpolator = null;
        xInterpolator = null;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * Backs createKeyframe, with no composition and no interpolators, so the progress range is
     * always 0 to 1.
     */
    private Keyframe(T startValue, T endValue) {
        _composition = null;
        this.startValue = startValue;
        this.endValue = endValue;
        interpolator = null;
        yInterpolator = null;
        xInterpolator = null;
        startFrame = Float.MIN_VALUE;
        endFrame = Float.MAX_VALUE;
    }

    /**
     * Variant with separate x and y interpolators so each axis can ease differently, with the
     * shared interpolator left null.
     */
    public Keyframe(Composition composition, T startValue, T endValue,
                    Interpolator xInterpolator, Interpolator yInterpolator, float startFrame,
                    Float endFrame) {
        _composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        interpolator = null;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    protected Keyframe(Composition composition, T startValue, T endValue,
                       Interpolator interpolator, Interpolator xInterpolator,
                       Interpolator yInterpolator, float startFrame, Float endFrame) {
        _composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * Static keyframe whose start and end are the same value, and since no interpolator is set,
     * hasNoInterpolators returns true.
     */
    public Keyframe(T startValue) {
        _composition = null;
        this.startValue = startValue;
        this.endValue = startValue;
        interpolator = null;
        xInterpolator = null;
        yInterpolator = null;
        startFrame = Float.MIN_VALUE;
        endFrame = Float.MAX_VALUE;
    }

    public boolean containsProgress(float progress) {
        // The range is half-open, so with a span of 0.2 to 0.5, progress 0.2 is inside and 0.5 is
        // not.
        return progress >= getStartProgress() && progress < getEndProgress();
    }

    /**
     * @param startValue keyframe's start value
     * @param endValue   keyframe's end value
     * @return new {@link Keyframe} instance
     */
    public Keyframe<T> createKeyframe(T startValue, T endValue) {
        return new Keyframe<>(startValue, endValue);
    }

    public float getEndProgress() {
        if (_composition == null) {
            return 1f;
        }
        // Computed once, and a null endFrame means the keyframe runs to progress 1.
        if (cachedEndProgress == Float.MIN_VALUE) {
            if (endFrame == null) {
                cachedEndProgress = 1f;
            } else {
                float cachedStartProgress = getStartProgress();
                // Example: a composition starting at frame 0 with 100 duration frames, startFrame
                // 20 and endFrame 50 give start 0.2 plus a span of 0.3, so end progress is 0.5.
                float endDuration = (endFrame - startFrame) /
                    _composition.getDurationFrames();
                cachedEndProgress = cachedStartProgress + endDuration;
            }
        }
        return cachedEndProgress;
    }

    /**
     * endValue must be a Float, since any other type throws ClassCastException on the cast and a
     * null fails on unboxing.
     */
    public float getEndValueFloat() {
        if (cachedEndValueFloat == -3987645.8f) {
            cachedEndValueFloat = (Float) endValue;
        }
        return cachedEndValueFloat;
    }

    public int getEndValueInt() {
        if (cachedEndValueInt == 784923401) {
            cachedEndValueInt = (Integer) endValue;
        }

        return cachedEndValueInt;
    }

    public float getStartProgress() {
        if (_composition == null) {
            return 0f;
        }
        if (cachedStartProgress == Float.MIN_VALUE) {
            // Measured from the composition's own start frame, so with a composition starting at
            // frame 10, startFrame 10 maps to progress 0.
            cachedStartProgress = (startFrame - _composition.getStartFrame()) / _composition.getDurationFrames();
        }
        return cachedStartProgress;
    }

    public float getStartValueFloat() {
        if (cachedStartValueFloat == -3987645.8f) {
            cachedStartValueFloat = (Float) startValue;
        }
        return cachedStartValueFloat;
    }

    public int getStartValueInt() {
        if (cachedStartValueInt == 784923401) {
            cachedStartValueInt = (Integer) startValue;
        }

        return cachedStartValueInt;
    }

    public boolean hasNoInterpolators() {
        // True only when all three interpolator fields are null, as for static and copied
        // keyframes.
        return interpolator == null && xInterpolator == null && yInterpolator == null;
    }

    @Override
    public String toString() {
        return "Keyframe{" +
            "startValue=" + startValue +
            ", endValue=" + endValue +
            ", startFrame=" + startFrame +
            ", endFrame=" + endFrame +
            ", interpolator=" + interpolator +
            '}';
    }

}
