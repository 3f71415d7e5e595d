/*
 * Draws coupon-style decorations over a LinearLayout's children: half-disc notches or triangular
 * teeth on the left and right edges, half-dots or teeth along the top and bottom, and dashed
 * divider lines. XML attributes read in initPaints choose a horizontal style and a vertical style
 * (0 none, 1 round, 2 zigzag), plus the counts, top offset, fill colour and dark-mode flag.
 * onSizeChanged caches the width and height that the draw methods use. dispatchDraw draws the
 * children first, mirrors the canvas for right-to-left locales, then calls the draw methods for
 * the chosen styles. Filled shapes share one paint and the dashed lines share a second.
 */
package com.oplus.pay.subscription.ui.pullfresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.text.TextUtilsCompat;

import app.hotfix.CouponStyleable;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;
import com.oplus.pay.basic.util.ui.DisplayUtil;

import theme.DarkModeHelper;

/**
 * 券半圆组合背景
 */
public class CouponBgView extends LinearLayout {
    /**
     * PatchProxy reads this field; every method returns early with the proxied result when
     * isSupported is true.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * 水平背景样式：0（无）、1（圆形缺角）、2（锯齿）
     */
    private int horizontalStyle = 0;
    /**
     * 圆形缺角个数
     */
    private int notchCount;
    /**
     * 竖直背景样式：0（无）、1（圆点）、2（锯齿）
     */
    private int verticalStyle = 0;
    /**
     * 点个数
     */
    private int dotCount = 1;
    /**
     * 绘制间距
     */
    private float spacing = 0.0f;
    /**
     * 绘制半径
     */
    private float radius = 20.0f;
    /**
     * 顶部偏移
     */
    private int topOffset;
    /**
     * Fill paint for notches, dots and teeth. Its colour comes from the attribute and can be
     * changed while drawing.
     */
    private Paint paint;
    /**
     * Stroke paint for both dashed lines; each line sets its own dash effect just before it draws.
     */
    private Paint dashPaint;
    /**
     * When true, drawDots paints the dots in a night or day background colour instead of the fill
     * colour.
     */
    private boolean darkMode = false;

    /**
     * 绘制锯齿偏移起始点
     */
    private float zigzagOffsetX;
    /**
     * Only drawVerticalDashLineOn reads this; setDrawVerticalDashLine changes it.
     */
    private boolean drawVerticalDashLine = true;
    /**
     * Zero until the first onSizeChanged, so edge-based shapes drawn before that collapse toward
     * the top-left.
     */
    private int viewWidth, viewHeight;

    /**
     * Both constructors read attributes through initPaints. With no attrs both styles stay 0, and
     * nothing is drawn over the children.
     */
    public CouponBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context, attrs);
    }

    public CouponBgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints(context, attrs);
    }

    private void applyGap(float gap) {
        //暂不处理
    }

    private void applyOffset(float gap) {
        //暂不处理
    }

    /**
     * Draws dotCount circles centred on the top edge (y = 0) and the same number on the bottom
     * edge (y = viewHeight), so only half of each shows, as semicircle cut-outs. They start at the
     * divider x from getGapAndLineStartX and step by 2 × radius + spacing; with radius 20 and
     * spacing 0 the centres fall at x, x + 40, x + 80.
     */
    private void drawDots(Canvas canvas) {
        if (PatchProxy.proxy(new Object[]{canvas}, this, changeQuickRedirect, false, 13733, new Class[]{Canvas.class}, void.class).isSupported) {
            return;
        }
        applyGap(spacing);
        // The fill colour is saved so the dark-mode colour below applies only to these dots and is
        // restored at the end.
        int color = paint.getColor();
        if (darkMode) {
            if (DarkModeHelper.isNightMode(this.getContext())) {
                paint.setColor(ContextCompat.getColor(this.getContext(), R.color.opay_lib_ui_color_2e2e2e));
            } else {
                //默认白色
                paint.setColor(ContextCompat.getColor(this.getContext(), R.color.opay_lib_ui_color_fafafa));
            }
        }
        float startX = getGapAndLineStartX();
        for (int i = 0; i < dotCount; i++) {
            canvas.drawCircle(startX, 0, radius, paint);
            startX += radius * 2 + spacing;
        }
        startX = getGapAndLineStartX();
        for (int i = 0; i < dotCount; i++) {
            canvas.drawCircle(startX, viewHeight, radius, paint);
            startX += radius * 2 + spacing;
        }
        paint.setColor(color);
    }

    private void drawHorizontalDashLine(Canvas canvas) {
        if (PatchProxy.proxy(new Object[]{canvas}, this, changeQuickRedirect, false, 13729, new Class[]{Canvas.class}, void.class).isSupported) {
            return;
        }
        Path reusePath = new Path();
        // The line runs from one notch radius to the other and is cut into 18 equal alternating
        // dashes and gaps. Width 400 and radius 20 give a 360 span, 20-pixel segments, 9 dashes
        // and 9 gaps. Its y, topOffset + radius, passes through the first notch's centre when
        // spacing is 0.
        float startX = 0.0f + radius;
        float startY = topOffset + radius;
        float endX = viewWidth - radius;
        float endY = topOffset + radius;
        float segment = (endX - startX) / 18;
        dashPaint.setPathEffect(new DashPathEffect(new float[]{segment, segment}, 0));
        reusePath.moveTo(startX, startY);
        reusePath.lineTo(endX, endY);
        canvas.drawPath(reusePath, dashPaint);
    }

    /**
     * Draws dotCount triangles hanging from the top edge and dotCount rising from the bottom edge.
     * Each is 2 × radius wide and radius deep, with its tip pointing inward, and they sit end to
     * end from zigzagOffsetX. With radius 20 and offset 0, the first spans x 0 to 40 with its tip
     * at (20, 20), and the next spans 40 to 80.
     */
    private void drawTopBottomZigzag(Canvas canvas) {
        if (PatchProxy.proxy(new Object[]{canvas}, this, changeQuickRedirect, false, 13732, new Class[]{Canvas.class}, void.class).isSupported) {
            return;
        }
        applyGap(0.0f);
        Path reusePath = new Path();
        for (int i = 0; i < dotCount; i++) {
            // Reset clears the previous triangle so each drawPath fills just one shape.
            reusePath.reset();
            float startX = zigzagOffsetX + i * 2 * radius;
            float startY = 0.0f;
            reusePath.moveTo(startX, startY);
            float middleX = startX + radius;
            float middleY = radius;
            reusePath.lineTo(middleX, middleY);
            float endX = middleX + radius;
            float endY = 0.0f;
            reusePath.lineTo(endX, endY);
            reusePath.close();
            canvas.drawPath(reusePath, paint);
        }

        for (int i = 0; i < dotCount; i++) {
            reusePath.reset();
            float startX = zigzagOffsetX + i * 2 * radius;
            float startY = viewHeight;
            reusePath.moveTo(startX, startY);
            float middleX = startX + radius;
            float middleY = viewHeight - radius;
            reusePath.lineTo(middleX, middleY);
            float endX = middleX + radius;
            float endY = viewHeight;
            reusePath.lineTo(endX, endY);
            reusePath.close();
            canvas.drawPath(reusePath, paint);
        }
    }

    /**
     * Draws notchCount half-discs on each side edge. Each oval is centred on x = 0 or x =
     * viewWidth. With the FILL paint and no centre, a 180° arc fills a half-disc: starting at −90°
     * on the left and at 90° on the right, each covers the half that lies inside the view.
     */
    private void drawLeftRightNotches(Canvas canvas) {
        if (PatchProxy.proxy(new Object[]{canvas}, this, changeQuickRedirect, false, 13735, new Class[]{Canvas.class}, void.class).isSupported) {
            return;
        }
        applyOffset(spacing);
        RectF rectF = new RectF();
        for (int i = 0; i < notchCount; i++) {
            rectF.left = -radius;
            // Notches stack downward, each 2 × radius tall with spacing before it. topOffset 10,
            // radius 20 and spacing 0 give tops at 10, 50 and 90.
            rectF.top = topOffset + i * 2 * radius + spacing * (i + 1);
            rectF.right = radius;
            rectF.bottom = rectF.top + radius * 2;
            canvas.drawArc(rectF, -90, 180, false, paint);
        }

        for (int i = 0; i < notchCount; i++) {
            rectF.left = viewWidth - radius;
            rectF.top = topOffset + i * 2 * radius + spacing * (i + 1);
            rectF.right = rectF.left + radius * 2;
            rectF.bottom = rectF.top + radius * 2;
            canvas.drawArc(rectF, 90, 180, false, paint);
        }
    }

    /**
     * Draws the vertical dashed divider at the x from getGapAndLineStartX, running between the top
     * and bottom dot rows.
     */
    private void drawVerticalDashLineOn(Canvas vertical) {
        if (PatchProxy.proxy(new Object[]{vertical}, this, changeQuickRedirect, false, 13730, new Class[]{Canvas.class}, void.class).isSupported) {
            return;
        }
        if (!drawVerticalDashLine) {
            return;
        }
        Path reusePath = new Path();
        reusePath.reset();
        float sumHeight = viewHeight - radius * 2;
        // The height left after the two dot radii is cut into 18 dash-and-gap lengths. viewHeight
        // 200 and radius 20 give 160 and segments of about 8.9. The start moves down half a
        // segment, to about 24.4, so the first dash begins that far below the top dot.
        float segment = sumHeight / 18;
        DashPathEffect dash = new DashPathEffect(new float[]{segment, segment}, 0);
        dashPaint.setPathEffect(dash);
        float startX = getGapAndLineStartX();
        float startY = radius + segment / 2;
        reusePath.moveTo(startX, startY);
        float endX = startX;
        float endY = viewHeight - radius;
        reusePath.lineTo(endX, endY);
        vertical.drawPath(reusePath, dashPaint);
    }

    /**
     * Returns the x where the dots and vertical line sit: the first child's width, or 94 dp when
     * there is no child. Before layout a child's width is 0, so the result is 0 at that point.
     */
    private float getGapAndLineStartX() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 13731, new Class[0], float.class);
        if (result.isSupported) {
            return (Float) result.result;
        }
        float gap = DisplayUtil.dpToPx(getContext(), 94);
        View child = getChildAt(0);
        if (child != null) {
            gap = getChildAt(0).getWidth();
        }
        return gap;
    }

    /**
     * Draws notchCount triangles on each side edge, 2 × radius tall and radius deep, with tips
     * pointing inward. They stack end to end from topOffset with no spacing.
     */
    private void drawSideZigzag(Canvas canvas) {
        if (PatchProxy.proxy(new Object[]{canvas}, this, changeQuickRedirect, false, 13734, new Class[]{Canvas.class}, void.class).isSupported) {
            return;
        }
        applyOffset(0f);
        Path reusePath = new Path();
        // The shared fill paint keeps this colour after the method returns, so any shape filled
        // after it uses this red.
        paint.setColor(getResources().getColor(R.color.opay_lib_ui_vou_small_red));
        for (int i = 0; i < notchCount; i++) {
            reusePath.reset();
            float startX = 0.0f;
            float startY = topOffset + i * 2 * radius;
            reusePath.moveTo(startX, startY);
            float middleX = radius;
            float middleY = startY + radius;
            reusePath.lineTo(middleX, middleY);
            float endX = startX;
            float endY = middleY + radius;
            reusePath.lineTo(endX, endY);
            reusePath.close();
            canvas.drawPath(reusePath, paint);
        }

        for (int i = 0; i < notchCount; i++) {
            reusePath.reset();

            float startX = viewWidth;
            float startY = topOffset + i * 2 * radius;
            reusePath.moveTo(startX, startY);
            float middleX = viewWidth - radius;
            float middleY = startY + radius;
            reusePath.lineTo(middleX, middleY);
            float endX = startX;
            float endY = middleY + radius;
            reusePath.lineTo(endX, endY);
            reusePath.close();
            canvas.drawPath(reusePath, paint);
        }
    }

    /**
     * Sets up both paints, then overrides the defaults from the CouponStyle attributes when attrs
     * is given. Without attrs dotCount stays 1; with attrs, a missing count reads as 0.
     */
    private void initPaints(Context context, AttributeSet attrs) {
        if (PatchProxy.proxy(new Object[]{context, attrs}, this, changeQuickRedirect, false, 13726, new Class[]{Context.class, AttributeSet.class}, void.class).isSupported) {
            return;
        }
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFFFFFF);

        dashPaint = new Paint();
        dashPaint.setStrokeWidth(DisplayUtil.dpToPx(getContext(), 2f));
        dashPaint.setAntiAlias(true);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(ContextCompat.getColor(context, R.color.opay_lib_ui_ui_color_006aff_1875f5));
        // LinearLayout sets willNotDraw by default; clearing it makes this view draw itself.
        setWillNotDraw(false);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, CouponStyleable.opay_lib_ui_CouponStyle);
            horizontalStyle = typedArray.getInt(8, 0);
            verticalStyle = typedArray.getInt(3, 0);
            darkMode = typedArray.getBoolean(4, false);
            dotCount = typedArray.getInteger(1, 0);
            topOffset = (int) typedArray.getDimension(7, 0);
            notchCount = typedArray.getInteger(6, 0);
            paint.setColor(typedArray.getColor(0, 0xFFFFFFFF));
            // Recycled once all values are read, as TypedArray requires.
            typedArray.recycle();
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        if (PatchProxy.proxy(new Object[]{canvas}, this, changeQuickRedirect, false, 13728, new Class[]{Canvas.class}, void.class).isSupported) {
            return;
        }
        // Children are drawn first so the decorations lie on top of them, and the mirror below
        // comes after, so the children are not flipped.
        super.dispatchDraw(canvas);
        if (isRtl()) {
            // Flips horizontally about the centre, so the left and right shapes and the divider x
            // trade sides. getWidth() / 2 is integer division, so a width of 301 mirrors about
            // 150.
            canvas.scale(-1f, 1f, getWidth() / 2, getHeight() / 2);
        }
        // Style values other than 1 and 2 draw nothing on that axis.
        if (horizontalStyle == 1) {
            drawLeftRightNotches(canvas);
            drawHorizontalDashLine(canvas);
        } else if (horizontalStyle == 2) {
            drawSideZigzag(canvas);
        }
        if (verticalStyle == 1) {
            drawDots(canvas);
            drawVerticalDashLineOn(canvas);
        } else if (verticalStyle == 2) {
            drawTopBottomZigzag(canvas);
        }
    }

    /**
     * 是否是从右到左布局
     */
    public boolean isRtl() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 13737, new Class[0], boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // A result of 1 is View.LAYOUT_DIRECTION_RTL. The direction comes from the configured
        // locale, not from the view's own layoutDirection.
        return TextUtilsCompat.getLayoutDirectionFromLocale(getContext().getResources().getConfiguration().locale) == 1;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (PatchProxy.proxy(new Object[]{w, h, oldw, oldh}, this, changeQuickRedirect, false, 13727, new Class[]{int.class, int.class, int.class, int.class}, void.class).isSupported) {
            return;
        }
        super.onSizeChanged(w, h, oldw, oldh);
        // Cached here because the draw methods read these fields rather than getWidth and
        // getHeight.
        viewWidth = w;
        viewHeight = h;
    }

    public void setDrawVerticalDashLine(boolean draw) {
        if (PatchProxy.proxy(new Object[]{new Byte(draw ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 13736, new Class[]{boolean.class}, void.class).isSupported) {
            return;
        }
        drawVerticalDashLine = draw;
        // invalidate requests a redraw so the change shows; it has a visible effect only when
        // verticalStyle is 1.
        invalidate();
    }
}
