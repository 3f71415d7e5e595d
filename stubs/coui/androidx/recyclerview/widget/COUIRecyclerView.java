// Stand-in for the COUI widget library's list (androidx.recyclerview.widget.COUIRecyclerView, a COUI class
// in the AndroidX package; not served): a RecyclerView. Its divider decoration b_2 draws a line under
// each row whose holder is a c_2 and answers a() true; c_2 gives the line's insets (c() start, g() end)
// or the views it lines up with (d() start, e() end). c_2's defaults are in i_2.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.oplus.pay.R;

public class COUIRecyclerView extends RecyclerView {
    public COUIRecyclerView(Context context) {
        super(context);
    }

    public COUIRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** A row holder that decides about its divider. */
    public interface c_2 {
        /** Whether a divider is drawn under this row. */
        default boolean a() {
            return i_2.a(this);
        }

        /** The divider's start inset in pixels. */
        default int c() {
            return i_2.c(this);
        }

        /** The view the divider's start lines up with, or null. */
        default View d() {
            return i_2.b(this);
        }

        /** The view the divider's end lines up with, or null. */
        default View e() {
            return i_2.d(this);
        }

        /** The divider's end inset in pixels. */
        default int g() {
            return i_2.e(this);
        }
    }

    /** The divider decoration. */
    public static class b_2 extends ItemDecoration {
        private final Paint paint = new Paint();
        private final int height;

        public b_2(Context context) {
            paint.setColor(ContextCompat.getColor(context, R.color.coui_color_divider));
            height = Math.max(1, context.getResources().getDimensionPixelSize(R.dimen.coui_divider_height));
        }

        @Override
        public void onDrawOver(Canvas canvas, RecyclerView parent, State state) {
            Rect line = new Rect();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                ViewHolder holder = parent.getChildViewHolder(child);
                if (!(holder instanceof c_2) || !((c_2) holder).a()) {
                    continue;
                }
                c_2 divider = (c_2) holder;
                View startView = divider.d();
                View endView = divider.e();
                int left = startView != null ? offsetLeft(startView, parent) : child.getLeft() + divider.c();
                int right = endView != null ? offsetLeft(endView, parent) + endView.getWidth() : child.getRight() - divider.g();
                int bottom = child.getBottom() + Math.round(child.getTranslationY());
                line.set(left, bottom - height, right, bottom);
                canvas.drawRect(line, paint);
            }
        }

        private static int offsetLeft(View view, View ancestor) {
            int x = 0;
            for (View v = view; v != null && v != ancestor; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                x += v.getLeft();
            }
            return x;
        }
    }
}
