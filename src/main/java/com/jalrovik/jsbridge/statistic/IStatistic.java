package com.jalrovik.jsbridge.statistic;

import java.util.Map;

/**
 * Reports one event for a business area, with string-only parameters.
 */
public interface IStatistic {

    /**
     *
     * @param areaId    业务id
     * @param eventId   事件id
     * @param args      参数
     */
    void statistic(String areaId, String eventId, Map<String, String> args, boolean sustain);
}
