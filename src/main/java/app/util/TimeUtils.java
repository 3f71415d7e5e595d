/*
 * Returns the current wall-clock time as whole seconds since the Unix epoch, dropping
 * milliseconds.
 */
package app.util;

import java.util.Calendar;

public class TimeUtils {


    /**
     * 获得当前的时间(秒)
     * @return 时间 秒
     */
    public static long currentTimeSeconds(){
        long currentTime = Calendar.getInstance().getTimeInMillis() / 1000;
        return currentTime;
    }

}
