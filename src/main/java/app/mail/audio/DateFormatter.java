/*
 * Holds shared date formats and a helper that renders a date relative to the current time.
 */
package app.mail.audio;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {
    static SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy/MM/dd");
    static SimpleDateFormat timeFormat = new SimpleDateFormat("dd-MMM-yyyy");
    static long DAY_DURATION = 86400000;
    static Date now = new Date();
    static SimpleDateFormat fileNameTimestampFormat = new SimpleDateFormat("yy-MM-dd_HH-mm-ss");

    public static String formatRelative(Date date) {
        // DAY_DURATION is 24 × 60 × 60 × 1000 ms. Passed as the minimum resolution, it makes the
        // text report whole days rather than hours or minutes.
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DAY_DURATION).toString();
    }
}
