/*
 * Adds a lineargradient attribute on top of the inherited gravity handling. applyAttribute first
 * lets the parent apply the attribute, then parses the value into coordinates, colours and a tile
 * mode. It builds a LinearGradient from them, sets it on a shader view and redraws that view.
 */
package app.attrs;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;

import com.heytap.nearx.dynamicui.internal.dynamicview.layout.selflayout.view.instance.RapidShaderView;

import engine.AttributeValue;
import app.parse.StyleParser;
import app.util4.DimensionUtil;
import app.view.AttributeContext;

import java.util.List;

public class GradientAttributeHandler extends GravityAttributeHandler {
    /**
     * Needs at least seven list entries: four coordinates, then the colours, then the tile mode
     * last. A shorter list is ignored without error.
     */
    private void applyLinearGradient(AttributeContext context, Object view, AttributeValue value) {
        List<String> array = StyleParser.parseList(value.getString()); //返回的是一个String列表
        Shader.TileMode mode = Shader.TileMode.CLAMP;
        if (array.size() >= 7) {
            // The holder's view supplies the Android Context used to convert coordinates to
            // pixels, so nothing is applied without it.
            if (context.holder == null) {
                return;
            } else {
                // The colours sit at indices 4 to size-2. With seven entries, colors has length 2,
                // taken from entries 4 and 5, and entry 6 is the mode. Each entry gets a # prefix
                // before parsing, so it is written without one.
                int[] colors = new int[array.size() - 5];
                for (int i = 0; i < colors.length; i++) {
                    colors[i] = Color.parseColor("#" + array.get(i + 4));
                }
                // Only mirror or repeat, in any letter case, changes the mode; any other text
                // keeps CLAMP.
                String modeString = array.get(array.size() - 1).toLowerCase();
                if (modeString.compareTo("mirror") == 0) {
                    mode= Shader.TileMode.MIRROR;
                } else if (modeString.compareTo("repeat") == 0) {
                    mode= Shader.TileMode.REPEAT;
                }
                // Positions are passed as null, so the colours are spaced evenly along the line.
                LinearGradient shader = new LinearGradient(//线形梯度
                        DimensionUtil.toPixels(context.holder.getView().getContext(), Float.parseFloat(array.get(0))),  //开始x轴坐标
                        DimensionUtil.toPixels(context.holder.getView().getContext(), Float.parseFloat(array.get(1))),   // 开始的y轴坐标
                        DimensionUtil.toPixels(context.holder.getView().getContext(), Float.parseFloat(array.get(2))),    //结束的x轴坐标
                        DimensionUtil.toPixels(context.holder.getView().getContext(), Float.parseFloat(array.get(3))),    //结束的y轴坐标
                        colors,
                        null,
                        mode
                );
                RapidShaderView.ShaderView shaderView = (RapidShaderView.ShaderView) view;
                shaderView.setShader(shader);
                shaderView.invalidate();
            }
        }
    }

    @Override
    protected void applyAttribute(String attrName, AttributeContext context, Object view, AttributeValue value) {
        super.applyAttribute(attrName, context, view, value);
        if (attrName.equals("lineargradient")) {
            applyLinearGradient(context, view, value);
        }
    }
}
