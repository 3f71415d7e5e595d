/*
 * Turns an EventDto into a JSON string with event, timestamp and value, plus a nested "tags"
 * object copied from its tag map. Any other input, including null, gives null.
 */
package com.jalrovik.stat;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StatJsonSerializer {
   public StatJsonSerializer() {
   }

   public <T> String serialize(T object) {
      if (object != null && object instanceof EventDto) {
         JSONObject jsonObject = new JSONObject();
         EventDto dto = (EventDto)object;

         try {
            jsonObject.put("event", dto.getEvent());
            jsonObject.put("timestamp", dto.getTimestamp());
            jsonObject.put("value", dto.getValue());
            // With no tag map, the "tags" key is left out entirely rather than written as an empty
            // object.
            if (dto.getTags() == null) {
               return jsonObject.toString();
            }

            JSONObject child = new JSONObject();
            Iterator<Map.Entry<String, String>> tagIterator = dto.getTags().entrySet().iterator();

            while(tagIterator.hasNext()) {
               Map.Entry<String, String> ele = tagIterator.next();
               child.put(ele.getKey(), ele.getValue());
            }

            jsonObject.put("tags", child);
         } catch (JSONException e) {
            // Any put failure gives null instead of a partially built string.
            return null;
         }

         return jsonObject.toString();
      } else {
         return null;
      }
   }
}
