/*
 * Supplies a string key, a string secret and a long id.
 */
package com.heytap.msp.v2.statistics;

public interface StatisticInfoProvider {
    String key();

    String secret();

    long id();
}
