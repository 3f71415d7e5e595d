/*
 * Repeating timer: a provider call that becomes due intervalInSeconds after the last trigger time.
 * That time is kept in epoch seconds and persisted through SpStore under getKey. TimerManager
 * loads it at start, stamps and saves it on each trigger, and orders builders with compareTo.
 */
package com.heytap.msp.v2.timer;

import com.heytap.msp.v2.persistence.sp.SpStore;

public class TimerBuilder extends BaseTimerBuilder implements Comparable<TimerBuilder> {
    private long intervalInSeconds;
    /**
     * Epoch seconds. It stays 0 until loaded or stamped, and 0 makes the timer overdue.
     */
    private long lastTriggerTime = 0;
    private boolean triggerOnlyNetworkAvailable;

    @Override
    public int compareTo(TimerBuilder timerBuilder) {
        if (timerBuilder.getRemainSeconds() > getRemainSeconds()) {
            return 1;
        }
        return timerBuilder.getRemainSeconds() < getRemainSeconds() ? -1 : 0;
    }

    public long getIntervalInSeconds() {
        return this.intervalInSeconds;
    }

    public boolean isTriggerOnlyNetworkAvailable() {
        return this.triggerOnlyNetworkAvailable;
    }

    public String getKey() {
        // For example, authority .push and method sync give timer_.push_sync. Builders that share
        // both values share one stored time.
        return "timer_" + this.authority + "_" + this.method;
    }

    public void loadLastTriggerTime() {
        this.lastTriggerTime = SpStore.getValue(getKey(), 0L).longValue();
    }

    public void saveLastTriggerTime() {
        SpStore.putValue(getKey(), Long.valueOf(this.lastTriggerTime));
    }

    /**
     * Negative when overdue. For example, interval 1800 with the last trigger 1000 s ago gives
     * 800.
     */
    public long getRemainSeconds() {
        long currentTimeMillis = System.currentTimeMillis() / 1000;
        return this.intervalInSeconds - (currentTimeMillis - this.lastTriggerTime);
    }

    public String getDebugInfo() {
        return "TimerBuilder{authority='" + this.authority + "', method='" + this.method + "', arg='" + this.arg + "', extras=" + this.extras + ", intervalInSeconds=" + this.intervalInSeconds + ", triggerOnlyNetworkAvailable=" + this.triggerOnlyNetworkAvailable + ", key=" + getKey() + "}\n";
    }

    public void updateLastTriggerTime() {
        this.lastTriggerTime = System.currentTimeMillis() / 1000;
    }

    @Override
    public String toString() {
        return "TimerBuilder{authority='" + this.authority + "', method='" + this.method + "', arg='" + this.arg + "', extras=" + this.extras + ", intervalInSeconds=" + this.intervalInSeconds + ", remain=" + getRemainSeconds() + "s, triggerOnlyNetworkAvailable=" + this.triggerOnlyNetworkAvailable + ", key=" + getKey() + ", lastTriggerTime=" + this.lastTriggerTime + "}\n";
    }
}
