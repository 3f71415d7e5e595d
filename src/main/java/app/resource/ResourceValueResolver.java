/*
 * Turns a raw attribute string into an AttributeValue in two passes. First, bracketed placeholders
 * are replaced from the given map. Then, if the text before the first '@' names a known type, the
 * string is split on '$' into type@id candidates and put in a fixed priority order. Each candidate
 * is resolved against app resources, the localizer or the data source until one gives a non-empty
 * value; otherwise the substituted text is returned as is.
 */
package app.resource;

import android.text.TextUtils;
import android.util.TypedValue;

import androidx.annotation.Nullable;

import java.util.Map;

import dynamicui.core.DynamicUiConfig;
import engine.AttributeValue;
import data.DataSource;
import engine.DynamicUiEngine;
import app.imagecache.ResourceBitmaps;

/**
 * Description:资源处理，获取到真实可用的属性值
 */
public final class ResourceValueResolver  {

    /**
     * resolveSingle
     * description resolve single性的字段
     *
     * @param originValue originValue
     * @return AttributeValue attribute value
     */
    private AttributeValue resolveSingle(DataSource dataSource, @Nullable String keyIndex, @Nullable String entityId,
                                         String originValue) {
        // A plain string that has an '@' but no known type prefix is returned unchanged.
        if (originValue.contains("@") && isKnownType(originValue)) {
            // Candidates are separated by '$', e.g. "data@title$default@Untitled" gives two, each
            // of the form type@id.
            String[] parts = originValue.split("\\$");
            // 做一次排序，因为attribute的属性要在default前面
            parts = groupSegments(parts);

            // The grouped array has seven slots, some of them null. TextUtils.isEmpty skips those,
            // and the first candidate that resolves to a non-empty value wins.
            for (int i = 0; i < parts.length; i++) {
                String v = parts[i];
                if (!TextUtils.isEmpty(v)) {
                    // Only the first two '@' pieces are used, as type and id.
                    String[] parErray = v.split("@");
                    AttributeValue attr = resolveByType(dataSource, parErray[0], parErray[1], keyIndex, entityId);
                    if (attr != null && !attr.isEmpty()) {
                        return attr;
                    }
                }
            }

            // No candidate produced a value, so the text after placeholder substitution is kept.
            return new AttributeValue(originValue);
        } else {
            return new AttributeValue(originValue);
        }
    }

    /**
     * substitute placeholder, turn '[xxxx]' into its value
     *
     * @param dataResolveMap DataResolveMap
     * @param value          value
     * @return String result
     */
    private String substitutePlaceholders(Map<String, String> dataResolveMap, String value) {
        // Works from the last '[' backwards, e.g. with {x:"1", y:"2"}, "a[x]b[y]c" becomes
        // "a[x]b2c" and then "a1b2c".
        if (dataResolveMap != null && value.contains("[")) {
            while (value.contains("[")) {
                int s = value.lastIndexOf("[");
                int e = value.lastIndexOf("]");
                String subKey = value.substring(s + 1, e);
                String subV = dataResolveMap.get(subKey);
                if (subV == null) {
                    // Unknown keys become empty, so "[missing]" is simply removed.
                    subV = "";
                }
                String head = value.substring(0, s);
                head = head + subV;
                // e is moved past ']'; if that reaches the end, there is no tail and only the head
                // remains.
                if (value.length() > ++e) {
                    value = head + value.substring(e, value.length());
                } else {
                    value = head;
                }
            }
        }
        return value;
    }

    /**
     * 具体资源的最终获取，AttributeValue
     *
     * @return AttributeValue attribute value
     */
    private AttributeValue resolveByType(DataSource dataSource, String resourceType,
                                         String resourceId, @Nullable String keyIndex, @Nullable String entityId) {
        // Returned unchanged for a type not matched by any case below.
        AttributeValue realValue = new AttributeValue();

        switch (resourceType) {
            case "string": {

                int resId = ResourceBitmaps.getResourceId("string", resourceId);
                String content = DynamicUiConfig.getContext().getResources().getString(resId);
                realValue = new AttributeValue(content);
                break;
            }
            case "image": {
                // Image ids are passed through as the value without any lookup.
                realValue = new AttributeValue(resourceId);
                break;
            }
            case "color": {
                int resId = ResourceBitmaps.getResourceId("color", resourceId);
                int color = DynamicUiConfig.getContext().getResources().getColor(resId);
                // The ARGB int becomes lowercase hex with no '#' and no leading zeros, e.g. opaque
                // red 0xFFFF0000 gives "ffff0000".
                String hexStr = Integer.toHexString(color);
                realValue = new AttributeValue(hexStr);
                break;
            }
            case "default": {

                // Turns the escape token back into a literal '$', which could not appear in the
                // raw value because resolveSingle splits on '$'.
                String defaultV = resourceId.replaceAll("##63\\*\\*", "\\$");
                realValue = new AttributeValue(defaultV);
                break;
            }
            case "attr": {
                int resId = ResourceBitmaps.getResourceId("attr", resourceId);
                TypedValue typedValue = new TypedValue();
                // Resolves the theme attribute to the resource it points at and returns that
                // resource's full name prefixed with "res@".
                DynamicUiConfig.getContext().getTheme().resolveAttribute(resId, typedValue, true);
                String retrievalEntryName = DynamicUiConfig.getContext().getResources().getResourceName(typedValue.resourceId);
                realValue = new AttributeValue("res@" + retrievalEntryName);
                break;
            }
            case "localize": {
                realValue = DynamicUiEngine.getInstance().getLocalizedValue(resourceId);
                break;
            }
            case "data": {

                // An indexed lookup needs both keyIndex and entityId; if either is null, the plain
                // key lookup is used.
                if (keyIndex != null && entityId != null) {
                    realValue = dataSource.getIndexedValue(resourceId, keyIndex, entityId);
                } else {
                    realValue = dataSource.getValue(resourceId);
                }

                break;
            }
            default:
                break;
        }

        return realValue;
    }

    /**
     * isKnownType
     * description 资源类型是否已知，不支持资源的类型获得，就不适用转换
     *
     * @param originValue originValue
     * @return boolean is known type
     */
    private boolean isKnownType(String originValue) {
        // Only the text before the first '@' is checked, so only the first '$' segment's type is
        // validated here.
        String resourceType = originValue.split("@")[0];
        switch (resourceType) {
            case "localize":
            case "string":
            case "color":
            case "image":
            case "attr":
            case "data":
            case "default":
                return true;
            default:
                return false;
        }
    }

    /**
     * groupSegments
     * description 对属性值的分组处理，目的是让值的顺序在数组中是data\localize\string\image\color\attr\default
     *
     * @param parts parts
     * @return String[] group segments
     */
    private String[] groupSegments(String[] parts) {
        // There are seven slots in fixed priority. A later segment with the same prefix overwrites
        // an earlier one, and segments matching no prefix are dropped, e.g. {"default@x",
        // "data@y"} becomes [data@y, null, null, null, null, null, default@x].
        String[] matchGroup = new String[7];
        for (String p : parts) {
            if (p.startsWith("data")) {
                matchGroup[0] = p;
            } else if (p.startsWith("localize")) {
                matchGroup[1] = p;
            } else if (p.startsWith("string")) {
                matchGroup[2] = p;
            } else if (p.startsWith("image")) {
                matchGroup[3] = p;
            } else if (p.startsWith("color")) {
                matchGroup[4] = p;
            } else if (p.startsWith("attr")) {
                matchGroup[5] = p;
            } else if (p.startsWith("default")) {
                matchGroup[6] = p;
            }
        }
        return matchGroup;
    }

    /**
     * resolve
     * description 替换资源占位符并获取真实的属性值，向外提供的方法
     *
     * @param dataResolveMap dataResolveMap
     * @param keyIndex       keyIndex
     * @param entityId       entityId
     * @param value          value
     * @return AttributeValue
     */
    @Nullable
    public AttributeValue resolve(DataSource dataSource, Map<String, String> dataResolveMap, @Nullable String keyIndex,
                                  @Nullable String entityId, @Nullable String value) {
        // A null value yields null rather than an empty AttributeValue.
        if (value == null) {
            return null;
        } else {
            String originV = substitutePlaceholders(dataResolveMap, value);
            return resolveSingle(dataSource, keyIndex, entityId, originV);
        }
    }

    public boolean accepts(String key) {
        // Every key is accepted.
        return true;
    }
}
