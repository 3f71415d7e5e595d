/*
 * Keeps EventDto records in one JSON array file and converts beans to and from JSON by reflection
 * over each class's own declared fields. persist reads the current array, appends one object per
 * map entry with the entry key stored under "key_stat_traceId", and rewrites the file. loadAll
 * parses every object back into an EventDto and then deletes the file. removeUploaded drops one
 * stored object by that trace key when the inherited remove returns false. The file path is
 * resolved once from a system property and kept in static fields shared by all instances.
 */
package com.jalrovik.stat;

import android.text.TextUtils;

import com.nearme.common.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatFileStore extends TimedCache<EventDto> {
   private static String filePath;
   private static String baseDir;

   public StatFileStore() {
   }

   /**
    * Returns null when the file is absent, unreadable or not a valid JSON array, so callers must
    * treat null as empty; a parse failure is printed and swallowed.
    */
   private JSONArray loadStatArray() {
      String path = getFilePath();
      JSONArray jaResult = null;
      if (FileUtil.isFileExist(path)) {
         StringBuffer sb = FileUtil.readFile(path);
         if (sb != null) {
            try {
               jaResult = new JSONArray(sb.toString());
            } catch (JSONException e) {
               e.printStackTrace();
            }

         }
      }

      return jaResult;
   }

   private String getFilePath() {
      // The path is resolved only while the cached value is empty, so the system property is read
      // on the first call and later changes to it do not affect any instance.
      if (TextUtils.isEmpty(filePath)) {
         baseDir = System.getProperty("NEARME_STAT_PATH_ANDROID", "");
         filePath = baseDir + File.separator + "s_data_intime.stat.json";
      }
      return filePath;
   }
   /**
    * Builds a fresh EventDto and lets fillFields copy every matching key into it; null input gives
    * null, which loadAll skips.
    */
   private EventDto parseBean(JSONObject jo) {
      if (jo != null) {
         EventDto dto = new EventDto();
         fillFields(jo, dto);
         return dto;
      } else {
         return null;
      }
   }
   /**
    * Values are copied as strings through getString, and keys whose value is JSON null are left
    * out rather than mapped to null. A key whose getString fails is printed and skipped while the
    * other keys still copy.
    */
   private static Map<String, String> jsonToMap(JSONObject jsonObject) {
      if (jsonObject == null) {
         return null;
      } else {
         Iterator<String> keys = jsonObject.keys();
         if (keys == null) {
            return null;
         } else {
            Map<String, String> resultMap = new HashMap();

            while(keys.hasNext()) {
               String key = keys.next();
               if (jsonObject.has(key) && !jsonObject.isNull(key)) {
                  try {
                     resultMap.put(key, jsonObject.getString(key));
                  } catch (JSONException e) {
                     e.printStackTrace();
                  }
               }
            }

            return resultMap;
         }
      }
   }
   // copies JSON values into the object's same-named declared fields by reflection
   public static void fillFields(JSONObject jo, Object object) {
      // Only five type families are filled: Integer/int, Boolean/boolean, String, Long/long and
      // Map. Fields of any other type, and fields inherited from a superclass, are left untouched.
      if (jo != null && object != null) {
         try {
            List<Field> fields = new ArrayList();
            fields.addAll(Arrays.asList(object.getClass().getDeclaredFields()));
            Iterator fieldIterator = fields.iterator();

            while(fieldIterator.hasNext()) {
               Field field = (Field)fieldIterator.next();

               // Each field has its own try, so a type mismatch such as text where an int is
               // expected skips only that field and the loop continues.
               try {
                  field.setAccessible(true);
                  String fieldName = field.getName();
                  if (jo.has(fieldName)) {
                     Class fieldType = field.getType();
                     if (fieldType == Integer.class || fieldType == Integer.TYPE) {
                        setFieldValue(object, field, jo.getInt(fieldName));
                     } else if (fieldType != Boolean.class && fieldType != Boolean.TYPE) {
                        if (fieldType == String.class) {
                           setFieldValue(object, field, jo.getString(fieldName));
                        } else if (fieldType == Long.class || fieldType == Long.TYPE) {
                           setFieldValue(object, field, jo.getLong(fieldName));
                        } else if (fieldType == Map.class) {
                           try {
                              setFieldValue(object, field, jsonToMap(jo.getJSONObject(fieldName)));
                           } catch (JSONException e) {
                              e.printStackTrace();
                           }
                        }
                     } else {
                        setFieldValue(object, field, jo.getBoolean(fieldName));
                     }
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }
   public static JSONObject mapToJson(Map map){
      if (map == null) {
         return null;
      } else {
         try {
            return new JSONObject(map);
         } catch (Exception e) {
            return null;
         }
      }
   }

   /**
    * Works as the mirror of fillFields, with the same five type families. Null fields are omitted,
    * and numbers and booleans are re-parsed from toString so the JSON holds typed values. For
    * example, a Long field holding 42 is written as the number 42, not the text "42". A Map field
    * is added only when mapToJson returns non-null.
    */
   public static JSONObject beanToJson(Object object) {
      if (object == null) {
         return null;
      } else {
         JSONObject jo = new JSONObject();
         // Fields of unhandled types are skipped silently, and a failure on one field is printed
         // without stopping the others.
         Field[] fields = object.getClass().getDeclaredFields();
         int count = fields.length;

         for(int index = 0; index < count; ++index) {
            Field field = fields[index];
            field.setAccessible(true);
            Class type = field.getType();
            String fieldName = field.getName();

            try {
               Object fieldValue = field.get(object);
               if (fieldValue != null) {
                  if (type != Integer.class && type != Integer.TYPE) {
                     if (type != Boolean.class && type != Boolean.TYPE) {
                        if (type == String.class) {
                           jo.put(fieldName, fieldValue.toString());
                        } else if (type == Long.class || type == Long.TYPE) {
                           jo.put(fieldName, Long.parseLong(fieldValue.toString()));
                        } else if (type == Map.class) {
                           Map<String, String> map = (Map)fieldValue;
                           JSONObject tmpJo = mapToJson(map);
                           if (tmpJo != null) {
                              jo.put(fieldName, tmpJo);
                           }
                        }
                     } else {
                        jo.put(fieldName, Boolean.parseBoolean(fieldValue.toString()));
                     }
                  } else {
                     jo.put(fieldName, Integer.parseInt(fieldValue.toString()));
                  }
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         return jo;
      }
   }
   /**
    * A null object, field or value writes nothing, so a JSON key whose map converts to null leaves
    * the field at its current value.
    */
   private static void setFieldValue(Object object, Field field, Object value) {
      if (object != null && field != null && value != null) {
         field.setAccessible(true);

         try {
            field.set(object, value);
         } catch (IllegalAccessException e) {
            e.printStackTrace();
         }

      }
   }
   @Override
   public void removeUploaded(String traceId) {
      // Empty trace ids are ignored, and the file is searched only when the inherited remove
      // returns false.
      if (!TextUtils.isEmpty(traceId)) {
         if (!this.remove(traceId)) {
            JSONArray ja = this.loadStatArray();
            if (ja != null && ja.length() > 0) {
               int idx = -1;

               // The scan runs to the end of the array, so when several entries share the trace
               // id, idx ends on the last one and only that entry is removed.
               for(int i = 0; i < ja.length(); ++i) {
                  try {
                     JSONObject jo = ja.getJSONObject(i);
                     if (jo != null && jo.has("key_stat_traceId") && traceId.equals(jo.getString("key_stat_traceId"))) {
                        idx = i;
                     }
                  } catch (JSONException e) {
                     e.printStackTrace();
                  }
               }

               if (idx != -1) {
                  ja.remove(idx);
               }

               // The file is rewritten only when an entry was removed; a miss leaves it untouched.
               if (idx != -1) {
                  try {
                     FileUtil.writeFile(this.getFilePath(), ja.toString());
                  } catch (IOException e) {
                     e.printStackTrace();
                  }
               }
            }

         }
      }
   }
   @Override
   protected String keyOf(EventDto item) {
      // For example, event "open", value 1 and timestamp 42 give the key "open-1-42"; two events
      // equal in all three parts share a key.
      return item != null ? item.getEvent() + "-" + item.getValue() + "-" + item.getTimestamp() : null;
   }

   @Override
   protected void persist(Map<String, EventDto> map) {
      // Entries already on disk are kept and new ones are appended after them, so a key persisted
      // twice appears twice in the file.
      JSONArray jaResult = null;
      jaResult = this.loadStatArray();
      if (jaResult == null) {
         jaResult = new JSONArray();
      }

      if (map != null) {
         Iterator keyIterator = map.keySet().iterator();

         while(keyIterator.hasNext()) {
            String key = (String)keyIterator.next();
            EventDto dto = (EventDto)map.get(key);
            JSONObject jo = this.toJson(dto);
            if (jo != null) {
               try {
                  // removeUploaded matches against this stored key later.
                  jo.put("key_stat_traceId", key);
               } catch (JSONException e) {
                  e.printStackTrace();
               }

               jaResult.put(jo);
            }
         }

         // With an empty map and no existing file, nothing is written and no empty array file is
         // created.
         if (jaResult != null && jaResult.length() > 0) {
            try {
               FileUtil.writeFile(this.getFilePath(), jaResult.toString());
            } catch (IOException e) {
               e.printStackTrace();
            }
         }

      }
   }

   @Override
   protected List<EventDto> loadAll() {
      List<EventDto> resultList = new ArrayList();
      JSONArray ja = this.loadStatArray();
      if (ja != null) {
         for(int i = 0; i < ja.length(); ++i) {
            try {
               JSONObject jo = ja.getJSONObject(i);
               EventDto dto = this.parseBean(jo);
               if (dto != null) {
                  resultList.add(dto);
               }
            } catch (JSONException e) {
               e.printStackTrace();
            }
         }
      }

      // The file is deleted even when parsing failed or yielded nothing, so reading drains the
      // store. Records loaded here exist only in the returned list until they are persisted again.
      FileUtil.deleteFile(this.getFilePath());
      return resultList;
   }

   /**
    * Uses beanToJson, the same conversion persist uses for each stored entry.
    */
   public JSONObject toJson(EventDto dto) {
      return dto != null ? beanToJson(dto) : null;
   }
}
