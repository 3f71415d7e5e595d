/*
 * Holds a fixed table from full statistics key names to short aliases, filled once in the static
 * initializer, together with its inverse from alias back to full name. Both maps are static and
 * shared, so the singleton instance carries no state of its own, and callers reach the inverse
 * through getReverseAliases.
 */
package com.jalrovik.stat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class StatKeyAliases {

   /**
    * Every alias in this table is distinct, so the inverse built below has one entry per key. A
    * new alias that repeats an existing one would replace that key in the inverse.
    */
   private static final Map<String, String> aliasByKey = new HashMap();
   private static final Map<String, String> reverseAliases = new HashMap();
   private static final ArrayList<String> reservedKeys = new ArrayList();
   private StatKeyAliases() {
   }

   static {
      reservedKeys.add("typeid");
      reservedKeys.add("priority");
      reservedKeys.add("id");
      aliasByKey.put("event", "e");
      aliasByKey.put("eventid", "ei");
      aliasByKey.put("imei", "i");
      aliasByKey.put("model", "m");
      aliasByKey.put("carrier", "cr");
      aliasByKey.put("romver", "r");
      aliasByKey.put("osver", "o");
      aliasByKey.put("androidver", "nv");
      aliasByKey.put("net", "n");
      // "ip" maps to itself, so its inverse entry is also "ip".
      aliasByKey.put("ip", "ip");
      aliasByKey.put("uuid", "u");
      aliasByKey.put("oaid", "oa");
      aliasByKey.put("vaid", "v");
      aliasByKey.put("aaid", "aa");
      aliasByKey.put("apid", "ap");
      aliasByKey.put("mac", "mc");
      aliasByKey.put("ssid", "si");
      aliasByKey.put("bssid", "bs");
      aliasByKey.put("lng", "ln");
      aliasByKey.put("lat", "la");
      aliasByKey.put("lbs", "lb");
      aliasByKey.put("region", "rg");
      aliasByKey.put("chan", "c");
      aliasByKey.put("schan", "sc");
      aliasByKey.put("ctype", "cp");
      aliasByKey.put("cver", "cv");
      aliasByKey.put("pkg", "p");
      aliasByKey.put("appver", "a");
      aliasByKey.put("sysid", "s");
      aliasByKey.put("clttime", "ct");
      aliasByKey.put("uid", "ui");
      aliasByKey.put("ssoid", "so");
      aliasByKey.put("brand", "b");
      aliasByKey.put("dlchan", "dc");
      aliasByKey.put("traceId", "t");
      aliasByKey.put("gid", "g");
      aliasByKey.put("detail", "d");

      // reverse lookup: alias -> full key
      for (HashMap.Entry<String, String> entry : aliasByKey.entrySet()) {
         reverseAliases.put(entry.getValue(), entry.getKey());
      }


   }

   /**
    * The holder class is initialized on the first call, and JVM class initialization makes the
    * single instance visible to all threads.
    */
   public static StatKeyAliases getInstance() {
      return InstanceHolder.instance;
   }

   /**
    * Returns the shared map itself rather than a copy, so any change a caller makes is seen by
    * every other caller.
    */
   public static Map<String, String> getReverseAliases() {
      return reverseAliases;
   }

   private static class InstanceHolder {
      static StatKeyAliases instance = new StatKeyAliases();
   }
}
