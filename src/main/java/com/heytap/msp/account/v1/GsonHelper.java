/*
 * Wraps one static Gson: fromJson handles any type, parseAccountInfo only AccountCompat, and both
 * parse the same way.
 */
package com.heytap.msp.account.v1;

import com.google.gson.Gson;

public class GsonHelper {
   private static final Gson GSON = new Gson();

   public static <T> T fromJson(String json, Class<T> type) {
      return GSON.fromJson(json, type);
   }

   public AccountCompat parseAccountInfo(String json) {
      return GSON.fromJson(json, AccountCompat.class);
   }
}
