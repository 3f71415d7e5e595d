/*
 * Wraps one module's ModuleCrashHandler together with its id. handleException stores the crash
 * stack trace and asks the handler whether the crash is the module's. buildModuleEvent then packs
 * that stack, the handler's version and its extra info into a TrackRecord. handleException must
 * therefore run first on the same instance.
 */
package app.track;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

import app.track.store.TrackRecord;
import ui.screen.ExtraInfo;
import ui.screen.FieldName;

/**
 *  模块崩溃信息的收集，由模块自行判断是否需要上报
 *
 */
public class CrashModuleReport {

    /**
     * 每个模块接口
     */
    private com.oplus.nearx.track.ModuleCrashHandler module;
    /**
     * 模块id
     */
    private long  moduleId;
    /**
     * 模块堆栈信息
     */
    private String stackTrace;

    public CrashModuleReport(long moduleId,com.oplus.nearx.track.ModuleCrashHandler module) {
        this.module = module;
        this.moduleId = moduleId;
    }

    /**
     * 解析扩展字段  ---》Json
     * @param info 模块在自定义Event里面写的自定义字段ExtraInfo的子类
     * @return 对应字段的JSON
     * @throws IllegalAccessException
     * @throws JSONException
     */
    private JSONObject serializeProperties(ExtraInfo info) throws IllegalAccessException, JSONException {
        // With no extra info, null is returned and no JSON is built.
        if (info == null) {
            return null;
        }

        Class<?> clz = info.getClass();
        Field[] fields = clz.getDeclaredFields();

        JSONObject object = new JSONObject();
        // Walks from the concrete class up through its superclasses, stopping before Object. Only
        // fields annotated with @FieldName are written; an empty annotation value falls back to
        // the field name. Because a later put replaces an earlier one, a superclass field with the
        // same key overwrites the subclass value.
        while (true) {

            // 遍历属性封装到json
            for (Field field : fields) {
                FieldName fieldName = field.getAnnotation(FieldName.class);
                if (fieldName != null) {
                    String key = fieldName.value();
                    if (TextUtils.isEmpty(key)) {
                        key = field.getName();
                    }
                    // setAccessible lets private fields be read; String.valueOf turns a null field
                    // value into "null".
                    field.setAccessible(true);
                    object.put(key, String.valueOf(field.get(info)));
                }
            }

            clz = clz.getSuperclass();
            if (clz == null || clz == Object.class) {
                break;
            }

            fields = clz.getDeclaredFields();
        }

        return object;
    }

    boolean handleException(Thread thread, Throwable exception) {
        // Each call overwrites the stored trace, so buildModuleEvent reports the most recent crash
        // passed in.
        stackTrace = Log.getStackTraceString(exception);
        return module.isModuleCrash(thread, exception);
    }

    public com.oplus.nearx.track.ModuleCrashHandler getModuleInfo() {
        return module;
    }

    /**
     * 生成模块的崩溃埋点
     */
    TrackRecord buildModuleEvent() {
        TrackRecord record = new TrackRecord();
        record.moduleId = moduleId;
        // json 属性
        try {
            JSONObject jsonObject =  serializeProperties(module.getExtraInfo());
            // When there is no extra info, serializeProperties returns null and toString throws;
            // that case and any reflection or JSON error are swallowed, leaving kvProperties as
            // the new record had it.
            record.kvProperties = jsonObject.toString();
        }catch (Exception exception){
        }
        // 模块版本号
        record.moduleVersion = module.getModuleVersion();
        // 崩溃栈
        record.exception = stackTrace;
        // 崩溃栈的md5，16进制串
        record.md5 = Md5Util.md5(record.exception);
        record.eventTime = System.currentTimeMillis();
        return record;
    }
}
