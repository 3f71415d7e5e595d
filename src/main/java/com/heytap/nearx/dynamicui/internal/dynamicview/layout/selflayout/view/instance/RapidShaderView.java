/*
 * Supplies a factory whose view is a RelativeLayout that fills its whole bounds with a Shader once
 * one is set. The factory also pairs that view with the attribute parser and layout params objects
 * it returns.
 */
package com.heytap.nearx.dynamicui.internal.dynamicview.layout.selflayout.view.instance;

import ui.layout.BaseRapidParams;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;
import android.widget.RelativeLayout;

import layout.RelativeParamsFactory;

import app.view.AttributeContext;

import view.factory.RelativeLayoutFactory;

import app.attrs.GradientAttributeHandler;

/**
 * shader view.
 *
 */
public class RapidShaderView extends RelativeLayoutFactory {
    @Override
    protected AttributeContext createParser() {
        return new GradientAttributeHandler();
    }

    @Override
    protected View createView(Context context) {
        return new ShaderView(context);
    }

    @Override
    public BaseRapidParams createParams(Context context) {
        return new RelativeParamsFactory(context);
    }

    public class ShaderView extends RelativeLayout {
        private Shader shader = null;

        public ShaderView(Context context) {
            super(context);
            // A RelativeLayout is a ViewGroup, and by default it skips onDraw; clearing this flag
            // lets onDraw paint the shader.
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // With no shader set, only the normal layout drawing happens.
            if (shader == null) {
                return;
            }

            Paint paint = new Paint();
            paint.setShader(shader);
            // onDraw runs before the children are drawn, so this rectangle sits behind them and
            // covers the full width and height.
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }

        /**
         * Only stores the shader and does not invalidate, so the change shows on the next redraw.
         */
        public void setShader(Shader shader) {
            this.shader = shader;
        }
    }
}
