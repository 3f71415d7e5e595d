/*
 * One-shot timer whose due time, in epoch milliseconds, is read from the MMKV file mmkvSpName
 * under key.
 */
package com.heytap.msp.v2.timer;

public class TimerOnceBuilder extends BaseTimerBuilder {
    private String key;
    private String mmkvSpName;
    /**
     * TimerManager sets this from the stored value just before the call, then sends it as
     * preset_time_millis.
     */
    private long presetTime;

    public String getKey() {
        return this.key;
    }

    public String getMmkvSpName() {
        return this.mmkvSpName;
    }

    public long getPresetTime() {
        return this.presetTime;
    }

    public void setPresetTime(long presetTime) {
        this.presetTime = presetTime;
    }

    @Override
    public String toString() {
        return "TimerOnceBuilder{authority='" + this.authority + "', method='" + this.method + "', arg='" + this.arg + "', extras=" + this.extras + ", mmkvSpName='" + this.mmkvSpName + "', key='" + this.key + "', presetTime='" + this.presetTime + "'}";
    }
}
