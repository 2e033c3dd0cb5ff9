/*
 * Converts between Calendar, Date, epoch milliseconds and timestamp strings shaped like
 * 2018-01-01T17:21:24.000Z or yyyy-MM-dd HH:mm:ss. The parsers strip the T and .000 parts and read
 * the rest with a second-precision pattern. On empty or unparseable input they fall back to the
 * current time, zero or null.
 */
package com.hikvision.master.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * @description: 日历工具类
 */
public class CalendarUtil {

	/** 日志标签 */
	private static final String TAG = CalendarUtil.class.getName();
    
	private static final String FORMAT_DEFAULT = "yyyy-MM-dd HH:mm:ss";
	
	/** 一天的毫秒数 */
	public static final long ONE_DAY_IN_MILLI = 24 * 3600 * 1000;

    /**
     * 带实际转换calendar
     * 
     * @param calenderTime
     * @return String 形如 2018-01-01T17:21:24.000Z
     */
    public static String converTime(Calendar calenderTime)
    {
        // The trailing dot marks where the fraction goes: 2018-01-01 17:21:24 formats as
        // 2018-01-01,17:21:24., then the comma becomes T and the dot becomes .000Z, giving
        // 2018-01-01T17:21:24.000Z.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd,HH:mm:ss.");
        String bString = sdf.format(calenderTime.getTime()).replace(',', 'T')
                .replace(".", ".000Z");

        return bString;
    }

    /**
     * 带转化的calender
     * 
     * @param time
     * @return Calendar
     */
    public static Calendar converTime(String time)
    {
        // Starts from the current time, which is what is returned for empty input or a parse
        // failure.
        Date date = new Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        if (!StringUtil.isStrEmpty(time)) {
            // 2018-01-01T17:21:24.000Z becomes 2018-01-01 17:21:24Z; DateFormat.parse stops after
            // the seconds and ignores the trailing Z.
            String bString = time.replace("T", " ").replace(".000", "");
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                date = sdf1.parse(bString);
                calendar.setTime(date);
            }
            catch (ParseException e) {

            }
        }
        return calendar;
    }
    
    /**
     * 带转化为longTime
     */
    public static long converLongTime(String time)
    {
        // Zero is returned for empty input or a string that cannot be parsed.
        long l = 0;
        if (!StringUtil.isStrEmpty(time)) {
            String bString = time.replace("T", " ").replace(".000", "");
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            try {
                Date date = sdf1.parse(bString);
                l = date.getTime();
            }
            catch (ParseException e) {

            }
        }
        return l;
    }
    
    /**
     * 日期字符串转化为date
     * @param timeStr
     * @return Date
     */
    public static Date converseToDefaultDate(String timeStr) {
    	Logger.i(TAG, "converseToDefaultDate: timeStr=" + timeStr);
    	// Stays null when the text does not match yyyy-MM-dd HH:mm:ss.
    	Date date = null;
    	try {
			date = new SimpleDateFormat(FORMAT_DEFAULT).parse(timeStr);
		} catch (ParseException e) {
			e.printStackTrace();
			Logger.i(TAG, "converseToDefaultDate error:" + timeStr);
		}
    	return date;
    }

}
