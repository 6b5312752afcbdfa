/*
 * Builds formatted date strings for a business day that starts at hour cycleTime instead of at
 * midnight, plus parsing and validation helpers. Most methods read the current time in the
 * device's default zone and, when the hour is below cycleTime, move back one calendar date so that
 * early hours count toward the previous day. Each call creates its own SimpleDateFormat.
 */
package com.ralvivia.salefood.simple.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

    /**
     * 得到批发日的起始时间
     * @return
     */
    public static String getWholesaleStartTime(int cycleTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Example with cycleTime 6: at 03:00 on the 10th this branch is taken and the start
        // becomes the 9th at 06:00:00; at 08:00 on the 10th the else branch gives the 10th at
        // 06:00:00.
        if (calendar.get(Calendar.HOUR_OF_DAY) < cycleTime) {
            calendar.set(Calendar.HOUR_OF_DAY, cycleTime);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.add(Calendar.DATE, -1);
        }else {
            calendar.set(Calendar.HOUR_OF_DAY, cycleTime);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
        }

        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String selectDate = sf.format(calendar.getTime());
        return selectDate;
    }

    /**
     * 得到批发日的结束时间
     * @return
     */
    public static String getWholesaleEndTime(int cycleTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // From hour cycleTime on, the day ends on the next calendar date; the end time is one
        // second before hour cycleTime.
        if (calendar.get(Calendar.HOUR_OF_DAY) >= cycleTime) {
            calendar.add(Calendar.DATE, 1);
        }
        // Example with cycleTime 6: at 20:00 on the 10th the date moves to the 11th and the result
        // is the 11th at 05:59:59.
        calendar.set(Calendar.HOUR_OF_DAY, cycleTime - 1);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String selectDate = sf.format(calendar.getTime());
        return selectDate;
    }

    /**
     * 得到应缴账款日期
     * @return
     */
    public static String getPaymentDate(int cycleTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Returns only the date part of the business day; with cycleTime 6, 02:00 on the first of
        // a month gives the last day of the previous month.
        if (calendar.get(Calendar.HOUR_OF_DAY) < cycleTime) {
            calendar.add(Calendar.DATE, -1);
        }
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        String selectDate = sf.format(calendar.getTime());
        return selectDate;
    }

    /**
     * 得到选取日期
     * @return
     */
    public static String getSelectDate(int cycleTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Same shifting rule and output format as getPaymentDate.
        if (calendar.get(Calendar.HOUR_OF_DAY) < cycleTime) {
            calendar.add(Calendar.DATE, -1);
        }
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        String selectDate = sf.format(calendar.getTime());
        return selectDate;
    }


    /**
     * 得到当前时间
     *
     * @return
     */
    public static String getNowTime() {
        Date date = new Date();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDate = sf.format(date);
        return currentDate;
    }

    /**
     * 当前月的第一天
     *
     * @return
     */
    public static String getMonthFirstDate(int cycleTime) {
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        // The day shift comes before moving to day 1, so with cycleTime 6, 04:00 on the first of a
        // month yields the first of the previous month.
        if (calendar.get(Calendar.HOUR_OF_DAY) < cycleTime) {
            calendar.add(Calendar.DATE, -1);
        }
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        String days = sf.format(calendar.getTime());
        return days;
    }

    /**
     * 本周的第一天（周一）
     *
     * @return
     */
    public static String getWeekStartDate(int cycleTime) {
        Calendar calendar = Calendar.getInstance();
        // Applies the cycleTime day shift first, then moves to Monday of that week.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        // Calendar.getInstance already holds the current time, so no setTime is needed here.
        if (calendar.get(Calendar.HOUR_OF_DAY) < cycleTime) {
            calendar.add(Calendar.DATE, -1);
        }
        // With Monday as the first day of the week, a Sunday maps back six days to the Monday
        // before it, not forward to the next Monday.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        String days = sf.format(calendar.getTime());
        return days;
    }

    /**
     * 当前月的第一天
     *
     * @return
     */
    public static String getFirstDate(int cycleTime) {
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        // Same rule and output as getMonthFirstDate.
        if (calendar.get(Calendar.HOUR_OF_DAY) < cycleTime) {
            calendar.add(Calendar.DATE, -1);
        }
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        String days = sf.format(calendar.getTime());
        return days;
    }

    /**
     * 今年的第一天
     *
     * @return
     */
    public static String getYearFirstDate(int cycleTime) {
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        if (calendar.get(Calendar.HOUR_OF_DAY) < cycleTime) {
            calendar.add(Calendar.DATE, -1);
        }
        // The year is read after the shift, so hours before cycleTime on the first day of a year
        // give the previous year.
        int year = calendar.get(calendar.YEAR);
        // clear resets every field, so setting only YEAR leaves the first day of that year at
        // midnight.
        calendar.clear();
        calendar.set(calendar.YEAR, year);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        String days = sf.format(calendar.getTime());
        return days;
    }

    /**
     * 获取当前月
     *
     * @return
     */
    public static String getMonth() {
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        // No cycleTime shift here, so this is the plain calendar month; setting day 1 does not
        // change the yyyy-MM output.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM");
        String month = sf.format(calendar.getTime());
        return month;
    }


    /**
     * 获取当前月的最后一天
     *
     * @return
     */
    public static String getLastDate() {
        //获取当前月最后一天
        Calendar ca = Calendar.getInstance();
        // Adding zero months leaves the date unchanged; getActualMaximum then gives 28 to 31
        // depending on the month and leap year.
        ca.add(Calendar.MONTH, 0);
        //设置日历中月份的最大天数
        ca.set(Calendar.DAY_OF_MONTH, ca.getActualMaximum(Calendar.DAY_OF_MONTH));
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sf.format(ca.getTime());
        return date;
    }

    /**
     * 将日期时间字符串转为10位数字的时间戳
     *
     * @param s
     * @return
     */
    public static String Date2TimeStamp(String s) {
        // Stays empty when parsing fails, so callers get an empty string instead of an exception.
        String res = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = sdf.parse(s);
            long ts = date.getTime();
            // Milliseconds divided by 1000 give whole seconds; the parse uses the default zone, so
            // with a UTC default ten seconds past the epoch gives "10".
            res = String.valueOf(ts / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 获取当前时间前的30天日期
     *
     * @return
     */
    public static String getThirtyAgoDate() {
        Date date = new Date();
        Calendar ca = Calendar.getInstance();
        ca.setTime(date);
        // Moves back 30 days and keeps the current time of day; only the date is formatted.
        ca.add(Calendar.DAY_OF_MONTH, -30);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        String newTime = sf.format(ca.getTime());
        return newTime;
    }

    /**
     * 获取当前时间前的30天日期
     *
     * @return
     */
    public static String getThirtyAgoTime() {
        Date date = new Date();
        Calendar ca = Calendar.getInstance();
        ca.setTime(date);
        ca.add(Calendar.DAY_OF_MONTH, -30);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String newTime = sf.format(ca.getTime());
        return newTime;
    }

    /**
     * 判断是否在一周时间内
     * @param day
     * @param addDay
     * @param type
     * @return
     */
    public static boolean isMiddleWeek(String day, int addDay, int type, int cycleTime){
        // Type 0 returns true when day is strictly after now minus addDay days; type 1 returns
        // true when day is strictly before now plus addDay days. Any other type returns false.
        boolean isMiddleWeek = false;
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dayDate = null;
        try {
            dayDate = sf.parse(day);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar ca = Calendar.getInstance();
        Date date = new Date();
        ca.setTime(date);
        if(type == 0){
            ca.add(Calendar.DAY_OF_MONTH, -addDay);
            // Only the date moves here and the time of day is kept; example with addDay 7, type 0,
            // cycleTime 6 and now 12:00 on the 10th: the boundary is 12:00 on the 3rd, so midnight
            // on the 5th gives true.
            if (ca.get(Calendar.HOUR_OF_DAY) < cycleTime) {
                ca.add(Calendar.DATE, -1);
            }
            Date date2 = ca.getTime();
            if(date2.getTime() < dayDate.getTime()){
                return true;
            }else {
                return false;
            }
        }else if(type == 1){
            ca.add(Calendar.DAY_OF_MONTH, addDay);
            if (ca.get(Calendar.HOUR_OF_DAY) < cycleTime) {
                ca.add(Calendar.DATE, -1);
            }
            Date date2 = ca.getTime();
            if(date2.getTime() > dayDate.getTime()){
                return true;
            }else {
                return false;
            }
        }
        return isMiddleWeek;
    }


    /**
     * 字符串格式化为日期 String 转 Date
     * @param 任意时间
     * @return
     */
    public static String formateStringH(String date, boolean yearToDay) {
        // Normalises a string by parsing it and formatting it again with the same pattern; lenient
        // parsing lets single-digit months and days come back zero-padded.
        Date d = null;
        String formateString = "yyyy-MM-dd";
        if(yearToDay){
            formateString = "yyyy-MM-dd HH:mm:ss";
        }
        d = parseDate(date, formateString);
        try {
            // If parsing failed, d is null and the format step throws; the catch then returns the
            // input unchanged.
            return dateToString(d,formateString );
        } catch (Exception e) {
            e.printStackTrace();
            return date;
        }
    }

    /**
     * 字符串转换成日期
     * @param str
     * @return date
     */
    public static Date parseDate(String str,String formateString){
        // Returns null when the string does not match the pattern; the parse error is only
        // printed.
        SimpleDateFormat sf = new SimpleDateFormat(formateString);
        Date newStr=null;
        try {
            newStr = sf.parse(str);// 将此字符串转换为时间
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newStr;
    }
    /**
     * Any exception from format goes to the caller, which formateStringH catches to fall back to
     * its input.
     */
    public static String dateToString(Date date, String formate) throws Exception {
        SimpleDateFormat sf=new SimpleDateFormat(formate);
        // 将此时间转换为字符串
        String str = sf.format(date);
        return str;
    }

    /**
     * 判断是否是日期
     * @param strDate
     * @return
     */
    public static boolean judgeIsDate(String strDate, String format) {
        if (isNull(strDate)) {
            return false;
        }
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        // With lenient parsing off, out-of-range fields such as month 13 are rejected instead of
        // rolled into the next year.
        formatter.setLenient(false);
        try {
            Date date = formatter.parse(strDate);
            // The formatted result is discarded; only parse success decides the return value.
            formatter.format(date);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 判断对象是否为空
     *
     * @param str
     * @return
     */
    public static boolean isNull(String str) {
        // Only null counts here; an empty string goes on to the parser and fails there.
        if (str == null)
            return true;
        else
            return false;
    }


}
