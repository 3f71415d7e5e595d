/*
 * Draws coupon-style decorations over a LinearLayout's children: notches cut into the edges, and
 * divider lines. Attributes read in init pick a top style and a bottom style, and set counts, an
 * offset and the fill colour. onSizeChanged caches the size that every shape routine measures
 * against. On each dispatchDraw the children are drawn first; then the canvas is mirrored for
 * right-to-left locales, and the chosen top and bottom shapes are painted over them with a shared
 * fill paint and a shared line paint. The vertical dashed line and the first circle notches are
 * placed at an x equal to the first child's width, so they line up with it.
 */
package com.oplus.pay.trade.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.text.TextUtilsCompat;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;
import com.oplus.pay.basic.util.ui.DisplayUtil;

import theme.DarkModeHelper;

/**
 * 处理背景自定义view
 */
public class CouponBgView extends LinearLayout {


    /**
     * Hot-patch redirect checked through PatchProxy at the top of each method here. When the proxy
     * reports a call as supported, that method returns at once, with the proxy's result where it
     * has one, and its own logic is skipped.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Cached by onSizeChanged and used as the right and bottom edges by every shape routine. Both
     * are 0 until the first size change, so before that the right-edge and bottom-edge shapes sit
     * at x or y 0.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * x轴向右偏移间隔
     */
    private float gap = 0;
    /**
     * 画弧的半径
     */
    private float radius = 20;

    /**
     * 点画圆/三角形的个数
     */
    private int circleCount = 1;

    //添加突出三角形的数量
    private int notchCount;
    //距离顶部偏移量
    private int topOffset;

    /**
     * 背景画笔
     */
    private Paint paint;

    /**
     * 分割线画笔
     */
    private Paint linePaint;

    //是否采用深色
    private boolean darkBackground = false;

    /**
     * 三角形距左边的起点
     */
    private float startX;

    // 顶部样式，0：无，1：弧形，2：三角形
    private int topStyle = 0;

    // 底部样式，0：无，1：圆形，2：三角形
    private int bottomStyle = 0;

    //竖线虚线是否画出,默认画出
    private boolean drawVerticalDashLine = true;

    /**
     * Both constructors route through init, which builds the paints and reads the coupon
     * attributes from attrs.
     */
    public CouponBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public CouponBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    /**
     * 初始化画笔和参数
     */
    private void init(Context context,AttributeSet attrs) {
        if (PatchProxy.proxy(new Object[]{context, attrs}, this, changeQuickRedirect, false, 18683, new Class[]{Context.class, AttributeSet.class}, Void.TYPE).isSupported) {
            return;
        }
        // Fill paint for every notch shape. It starts white and is replaced by the attribute
        // colour below when attrs is given.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);

        linePaint = new Paint();
        // Stroke paint shared by the horizontal divider and the vertical dashed line: 2dp wide, in
        // a fixed colour resource.
        linePaint.setStrokeWidth(DisplayUtil.dpToPx(getContext(), 2f));
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(ContextCompat.getColor(context, R.color.opay_lib_ui_ui_color_006aff_1875f5));
        setWillNotDraw(false);

        // Attributes are read by index into the opay_lib_ui_CouponStyle styleable, and missing
        // ones take the given defaults. circleCount therefore becomes 0 here rather than its field
        // default of 1, and with no count attributes nothing of those kinds is drawn.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.opay_lib_ui_CouponStyle);
            topStyle = typedArray.getInt(8, 0);
            bottomStyle = typedArray.getInt(3, 0);
            darkBackground = typedArray.getBoolean(4, false);
            circleCount = typedArray.getInteger(1, 0);
            // getDimension already returns pixels; the value is truncated here to an int.
            topOffset = (int) typedArray.getDimension(7, 0);
            notchCount = typedArray.getInteger(6, 0);
            int color = typedArray.getColor(0, Color.WHITE);
            paint.setColor(color);
            // The TypedArray is pooled, so it is recycled once its values have been copied out.
            typedArray.recycle();
        }

    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        if (PatchProxy.proxy(new Object[]{canvas}, this, changeQuickRedirect, false, 18685, new Class[]{Canvas.class}, Void.TYPE).isSupported) {
            return;
        }
        // Children are drawn first, so every notch and line lands on top of them.
        super.dispatchDraw(canvas);
        // The saved count lets restoreToCount undo the RTL mirror, so the mirror does not carry
        // over to later drawing on the same canvas.
        int saveCount = canvas.save();
        if (isRtl()) {
            //水平镜像画布以适配从右到左的布局
            canvas.scale(-1, 1, getWidth() / 2, getHeight() / 2);
        }

        // Despite the "top" name, these shapes sit on the left and right edges. topStyle 1 pairs
        // half-circle notches with a solid divider, topStyle 2 draws triangle notches, and any
        // other value draws nothing here.
        if (topStyle == 1) {
            drawSideArcs(canvas);
            drawHorizontalLine(canvas);
        } else if (topStyle == 2) {
            drawSideTriangles(canvas);
        }

        // bottomStyle 1 draws circle notches along both the top and bottom edges, plus the dashed
        // vertical line. bottomStyle 2 draws triangles along both edges, and other values add
        // nothing.
        if (bottomStyle == 1) {
            drawCircles(canvas);
            drawDashLine(canvas);
        } else if (bottomStyle == 2) {
            drawTriangles(canvas);
        }
        canvas.restoreToCount(saveCount);
    }

    /**
     * 是否从右到左的布局
     *
     * @return from right to left true or false
     */
    public boolean isRtl() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 18694, new Class[0], Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // The direction comes from the configuration locale, not from the view's own layout
        // direction.
        return TextUtilsCompat.getLayoutDirectionFromLocale(getContext().getResources().getConfiguration().locale) == View.LAYOUT_DIRECTION_RTL;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (PatchProxy.proxy(new Object[]{Integer.valueOf(w), Integer.valueOf(h), Integer.valueOf(oldw), Integer.valueOf(oldh)}, this, changeQuickRedirect, false, 18684, new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }


    private void updateGap(float gap) {

    }

    private void updateOffset(float offset) {

    }
    /**
     * 绘制上下边缘的圆形缺口
     */
    private void drawCircles(Canvas canvas) {
        if (PatchProxy.proxy(new Object[]{canvas}, this, changeQuickRedirect, false, 18690, new Class[]{Canvas.class}, Void.TYPE).isSupported) {
            return;
        }
        updateGap(gap);
        // The fill colour is saved here and restored at the end, so the dark-background swap below
        // affects only these circles.
        int originColor = paint.getColor();
        // With darkBackground set, the circles take one of two coui colour resources, chosen by
        // DarkModeHelper's night-mode check, instead of the attribute fill.
        if (darkBackground) {
            if (DarkModeHelper.isNightMode(getContext())) {
                paint.setColor(ContextCompat.getColor(getContext(), R.color.coui_color_bar_dark));
            } else {
                paint.setColor(ContextCompat.getColor(getContext(), R.color.coui_color_background_elevatedWithCard));
            }
        }

        // Circles are centred on the top edge (y 0) and the bottom edge (y viewHeight), so only
        // their inner halves show as notches. With radius 20, gap 0 and a first child 300px wide,
        // the centres fall at x 300, 340 and 380.
        float gapAndLineStartX = getGapAndLineStartX();
        for (int i = 0; i < circleCount; i++) {
            //画上边缘的圆
            canvas.drawCircle(gapAndLineStartX, 0, radius, paint);
            gapAndLineStartX += radius * 2 + gap;
        }

        // The start x is read again so the bottom row aligns with the top row.
        gapAndLineStartX = getGapAndLineStartX();
        for (int i = 0; i < circleCount; i++) {
            //画下边缘的圆
            canvas.drawCircle(gapAndLineStartX, viewHeight, radius, paint);
            gapAndLineStartX += radius * 2 + gap;
        }

        paint.setColor(originColor);
    }


    //绘制分割线
    private void drawHorizontalLine(Canvas canvas) {
        if (PatchProxy.proxy(new Object[]{canvas}, this, changeQuickRedirect, false, 18686, new Class[]{Canvas.class}, Void.TYPE).isSupported) {
            return;
        }
        Path path = new Path();
        float line = 0;
        // The divider sits one radius below topOffset and is inset by one radius at each end,
        // matching how far the side arcs reach into the view. For example, topOffset 10 and radius
        // 20 put it at y 30, running from x 20 to viewWidth - 20.
        float startxToY = line + topOffset + radius;
        path.moveTo(line + radius, startxToY);
        path.lineTo(viewWidth - radius, startxToY);
        path.close();
        // drawDashLine clears its dash effect from linePaint after use, so this line stays solid.
        canvas.drawPath(path, linePaint);
    }

    //绘制竖向虚线
    private void drawDashLine(Canvas canvas) {
        if (PatchProxy.proxy(new Object[]{canvas}, this, changeQuickRedirect, false, 18687, new Class[]{Canvas.class}, Void.TYPE).isSupported) {
            return;
        }
        // setDrawVerticalDashLine can switch this line off; the circles are still drawn.
        if (!drawVerticalDashLine) {
            return;
        }
        Path path = new Path();
        path.reset();
        // Each dash and each gap equals one eighteenth of the height left after one radius at each
        // end. With viewHeight 200 and radius 20, space is 160/18 ≈ 8.9, and the line runs from y
        // ≈ 24.4 to y 180.
        float space = (viewHeight - radius * 2) / 18;
        DashPathEffect effect = new DashPathEffect(new float[]{space, space}, 0);
        linePaint.setPathEffect(effect);
        float gapAndLineStartX = getGapAndLineStartX();
        path.moveTo(gapAndLineStartX, radius + (space / 2));
        path.lineTo(gapAndLineStartX, viewHeight - radius);
        canvas.drawPath(path, linePaint);
        linePaint.setPathEffect(null);

    }

    /***
     * 获取虚线左右起点
     */
    private float getGapAndLineStartX() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 18688, new Class[0], Float.TYPE);
        if (result.isSupported) {
            return (Float) result.result;
        }
        // Falls back to 94dp when there is no child. Otherwise it uses the first child's current
        // width, which is 0 until that child has been laid out.
        float lineStartX = DisplayUtil.dpToPx(getContext(), 94);
        if (getChildAt(0) != null) {
            lineStartX = getChildAt(0).getWidth();
        }
        return lineStartX;
    }

    /**
     * 绘制等腰三角形
     */
    private void drawTriangles(Canvas canvas) {
        if (PatchProxy.proxy(new Object[]{canvas}, this, changeQuickRedirect, false, 18689, new Class[]{Canvas.class}, Void.TYPE).isSupported) {
            return;
        }
        updateGap(0f);
        Path path = new Path();
        // Each triangle spans 2*radius along the edge, with its apex one radius inward. With
        // radius 20 and startX 0, the top triangles cover x 0–40 and 40–80 and point down to y 20.
        for (int i = 0; i < circleCount; i++) {
            path.reset();
            float x = startX + i * 2 * radius;
            path.moveTo(x, 0);
            path.lineTo(x + radius, radius);
            path.lineTo(x + radius + radius, 0);
            path.close();
            canvas.drawPath(path, paint);
        }

        // The bottom row mirrors the top row, pointing up to viewHeight - radius.
        for (int i = 0; i < circleCount; i++) {
            path.reset();
            float x = startX + i * 2 * radius;
            path.moveTo(x, viewHeight);
            path.lineTo(x + radius, viewHeight - radius);
            path.lineTo(x + radius + radius, viewHeight);
            path.close();
            canvas.drawPath(path, paint);
        }
    }

    /**
     * 画左右两边的圆弧形状
     *
     * @param canvas 画布
     */
    private void drawSideArcs(Canvas canvas) {
        if (PatchProxy.proxy(new Object[]{canvas}, this, changeQuickRedirect, false, 18692, new Class[]{Canvas.class}, Void.TYPE).isSupported) {
            return;
        }
        updateOffset(gap);
        RectF oval = new RectF();
        // Each oval is a 2*radius square centred on the left edge; sweeping 180 degrees from -90
        // fills its right half, inside the view. Rows step down from topOffset by gap plus
        // 2*radius: topOffset 10, radius 20 and gap 0 give notches at y 10–50 and 50–90.
        for (int i = 0; i < notchCount; i++) {
            oval.left = -radius;
            oval.top = topOffset + gap * (i + 1) + i * 2 * radius;
            oval.right = radius;
            oval.bottom = oval.top + radius * 2;

            // 画半圆
            canvas.drawArc(oval, -90, 180, false, paint);
        }

        // The right column uses ovals centred on x viewWidth, sweeping from 90 degrees to fill
        // their left halves.
        for (int i = 0; i < notchCount; i++) {
            oval.left = viewWidth - radius;
            oval.top = topOffset + gap * (i + 1) + i * 2 * radius;
            oval.right = oval.left + radius * 2;
            oval.bottom = oval.top + radius * 2;

            // 画半圆
            canvas.drawArc(oval, 90, 180, false, paint);
        }
    }

    /**
     * 画直角三角形形状
     *
     * @param canvas 画布
     */
    private void drawSideTriangles(Canvas canvas) {
        if (PatchProxy.proxy(new Object[]{canvas}, this, changeQuickRedirect, false, 18691, new Class[]{Canvas.class}, Void.TYPE).isSupported) {
            return;
        }
        updateOffset(0f);
        Path path = new Path();
        // These side triangles use a fixed colour resource rather than the attribute fill.
        paint.setColor(getResources().getColor(R.color.opay_lib_ui_vou_small_red));
        for (int i = 0; i < notchCount; i++) {
            path.reset();
            // Left triangles stack down from topOffset with no spacing, each apex one radius in
            // from the edge. Radius 20 and topOffset 10 give bases at y 10–50 and 50–90.
            float y = topOffset + i * 2 * radius;
            path.moveTo(0, y);
            path.lineTo(radius, y + radius);
            path.lineTo(0, y + radius + radius);
            path.close();
            canvas.drawPath(path, paint);
        }

        for (int i = 0; i < notchCount; i++) {
            path.reset();
            float y = topOffset + i * 2 * radius;
            path.moveTo(viewWidth, y);
            path.lineTo(viewWidth - radius, y + radius);
            path.lineTo(viewWidth, y + radius + radius);
            path.close();
            canvas.drawPath(path, paint);
        }
    }

    /**
     * 设置竖线是否画出
     * @param drawVerticalDashLine true 画出 false 不画
     */
    public void setDrawVerticalDashLine(boolean drawVerticalDashLine) {
        if (PatchProxy.proxy(new Object[]{Byte.valueOf(drawVerticalDashLine ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 18693, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // invalidate triggers a redraw so the change shows. It has an effect only when bottomStyle
        // is 1, the only path that calls drawDashLine.
        this.drawVerticalDashLine = drawVerticalDashLine;
        invalidate();
    }

}
