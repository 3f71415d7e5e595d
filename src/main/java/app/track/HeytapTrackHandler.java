/*
 * Sends a TrackRecord as a custom statistics event. The record's @FieldName-annotated fields
 * become the event's string properties, and the module id is passed to
 * NearMeStatistics.onBaseEvent. Any failure is reported as false.
 */
package app.track;

import android.text.TextUtils;

import com.heytap.statistics.NearMeStatistics;
import com.heytap.statistics.event.CustomEvent;
import com.oplus.nearx.track.TrackHandler;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import app.track.store.TrackRecord;
import ui.screen.ExtraInfo;
import ui.screen.FieldName;

/**
 * 使用HeyTap统计上报
 *
 */
public class HeytapTrackHandler extends TrackHandler {

    HeytapTrackHandler() {
    }

    @Override
    public boolean report(TrackRecord record) {
        // Any Throwable, such as a reflection error or a missing context, yields false rather than
        // propagating.
        try {
            //第一个String是eventid，第二个是标签id
            CustomEvent event = new CustomEvent("01_0000", "01_0000_01", collectFields(record));
            // Casting the long id to int keeps only its low 32 bits; for example, 4294967297
            // becomes 1.
            NearMeStatistics.onBaseEvent(TrackContextHolder.getContext(), (int)record.moduleId, event);
        } catch (Throwable e) {
            return false;
        }
        return true;
    }

    /**
     * The holder class is initialized on the first getInstance call, and the JVM's class
     * initialization makes that creation happen once.
     */
    private static class InstanceHolder {
        private static final HeytapTrackHandler instance = new HeytapTrackHandler();
    }

    public static TrackHandler getInstance() {
        return HeytapTrackHandler.InstanceHolder.instance;
    }

    /**
     * Walks the class chain up to but not including Object, collecting annotated fields; a null
     * input returns a null map.
     */
    private Map<String, String> collectFields(ExtraInfo extraInfo) throws IllegalAccessException {
        if (extraInfo == null) {
            return null;
        }

        Class<?> clz = extraInfo.getClass();
        Field[] fields = clz.getDeclaredFields();

        Map<String, String> map = new HashMap<>();
        while (true) {
            for (Field field : fields) {
                FieldName fieldName = field.getAnnotation(FieldName.class);
                if (fieldName != null) {
                    String key = fieldName.value();
                    if (TextUtils.isEmpty(key)) {
                        key = field.getName();
                    }
                    field.setAccessible(true);
                    // A superclass field with the same key replaces the subclass value in the map.
                    map.put(key, String.valueOf(field.get(extraInfo)));
                }
            }

            clz = clz.getSuperclass();
            if (clz == null || clz == Object.class) {
                break;
            }

            fields = clz.getDeclaredFields();
        }

        return map;
    }
}
