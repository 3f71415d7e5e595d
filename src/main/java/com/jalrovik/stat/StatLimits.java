/*
 * Holds two shared, mutable static limits: a count of 30 and a size of 20480.
 */
package com.jalrovik.stat;

public class StatLimits {
   public static int maxCount = 30;
   public static int maxSize = 20480;

   public StatLimits() {
   }
}
