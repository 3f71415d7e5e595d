/*
 * Picks the result DTO class a request class is parsed into, based on its ResultDtoType
 * annotation. Boolean and String types map to fixed common response classes. Other types map to a
 * class loaded by a built name, and anything else falls back to NetCommonResponse.
 */
package com.jalrovik.network;

import com.jalrovik.network.response.NetCommonBooleanResponse;
import com.jalrovik.network.response.NetCommonResponse;
import com.jalrovik.network.response.NetCommonStringResponse;

import java.util.HashMap;

import annotation.ResultDtoType;

public class ResultDtoHelper {

    /**
     * Caches the result class per request class in a plain HashMap guarded by the class lock. Misses
     * are not cached, so they repeat the reflection on every call.
     */
    private static HashMap<Class, Class> rspMap = new HashMap<Class, Class>();

    public static synchronized Class<?> getResultDtoClass(Class cls) {
        Class<?> resDtoCls = NetCommonResponse.class;
        if (rspMap.containsKey(cls)) {
            return rspMap.get(cls);
        }

        ResultDtoType dtoTypeTag = (ResultDtoType) cls.getAnnotation(ResultDtoType.class);
        if (dtoTypeTag != null) {
            // The name joins the annotated type's canonical name, "PbResult_" and the request's
            // simple name: type a.b.Item with request ItemRequest gives
            // "a.b.ItemPbResult_ItemRequest".
            String clsName = dtoTypeTag.type().getCanonicalName() + "PbResult_" + cls.getSimpleName();
            if (dtoTypeTag.type().getCanonicalName().equals("java.lang.Boolean")) {
                rspMap.put(cls, NetCommonBooleanResponse.class);
                return NetCommonBooleanResponse.class;
            } else if (dtoTypeTag.type().getCanonicalName().equals("java.lang.String")) {
                rspMap.put(cls, NetCommonStringResponse.class);
                return NetCommonStringResponse.class;
            }
            try {
                resDtoCls = Class.forName(clsName);
                rspMap.put(cls, resDtoCls);
            } catch (ClassNotFoundException e) {
            }
        }
        // Unannotated classes and built names that fail to load both get NetCommonResponse.
        return resDtoCls;
    }
}
