// Stand-in for the host platform's treasury base, not the real thing.
package kd.tmc.fbp.common.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    /** The date at the start of its day, or at 23:59:59 when isEnd; null stays null. */
    public static Date getDataFormat(Date date, boolean isEnd) {
        if (date == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, isEnd ? 23 : 0);
        c.set(Calendar.MINUTE, isEnd ? 59 : 0);
        c.set(Calendar.SECOND, isEnd ? 59 : 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }
}
