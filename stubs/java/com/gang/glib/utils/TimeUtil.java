// Stand-in for com.gang.glib.utils.TimeUtil: formats a date as "yyyy-MM-dd".
package com.gang.glib.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    public static String formatData(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }
}
