/*
 * Converts between JSON and objects of a given class with Gson. A new instance is built per call
 * with HTML escaping off, so characters such as <, > and & are written unescaped.
 */
package app.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonUtils {

    /**
     * 解析JSON数据
     */
    public static <TypeName> TypeName fromJson(String json, Class<TypeName> classTypeName){

        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        return gson.fromJson(json,classTypeName);
    }

    /**
     * 序列化为JSON数据
     */
    public static <TypeName> String toJson(TypeName object, Class<TypeName> classTypeName){
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        return gson.toJson(object, classTypeName);
    }
}
