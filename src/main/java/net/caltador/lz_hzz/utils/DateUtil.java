/*
 * Date helpers that build a new SimpleDateFormat on each call, using the default locale.
 * getIniDate chains parsing and formatting to move a date to the first day of its month.
 */
package net.caltador.lz_hzz.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

    /**
     * 按格式把日期转为字符串，格式里可以带文字，如"开始:yyyy-MM-dd"。日期为空时返回""。
     */
    public static String parseDate2String(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        // Creating a formatter each time avoids sharing a SimpleDateFormat, which is not
        // thread-safe.
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 按格式解析日期字符串，"yyyy-M-d"同时接受"2017-1-1"和"2013-06-01"。解析失败返回null。
     */
    public static Date parseString2Date(String date, String pattern) {
        if (date == null) {
            return null;
        }
        try {
            // Parsing is lenient by default, so a day out of range, such as 2-30, rolls into the
            // next month instead of failing.
            return new SimpleDateFormat(pattern).parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 日期加减天数，-30为30天前
     */
    public static Date getDiffDay(Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar carries across month and year boundaries: the first of March minus one day
        // gives the last day of February.
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTime();
    }

    /**
     * 统一为所在月的1号，形如yyyy-M-1，例如"2013-06-15"得到"2013-6-1"。空或无法解析时取当前月。
     */
    public static String getIniDate(String date) {
        Date d = parseString2Date(date, "yyyy-M-d");
        if (d == null) {
            d = new Date();
        }
        // The "yyyy-M-" pattern drops the day and "1" is appended, so the month has no leading
        // zero.
        return parseDate2String(d, "yyyy-M-") + "1";
    }
}
