package com.jalrovik.jsbridge.statistic;

import android.util.Log;

import java.util.Map;

/** Sends the web library's events to the statistic the host app sets; logs them while none is set. */
public class StatisticHelper implements IStatistic {
    private static final StatisticHelper INSTANCE = new StatisticHelper();
    private IStatistic statistic;

    public static StatisticHelper getInstance() { return INSTANCE; }

    public void setStatistic(IStatistic statistic) { this.statistic = statistic; }

    @Override
    public void statistic(String areaId, String eventId, Map<String, String> args, boolean sustain) {
        if (statistic != null) statistic.statistic(areaId, eventId, args, sustain);
        else Log.d("StatisticHelper", areaId + "/" + eventId + " " + args);
    }
}
