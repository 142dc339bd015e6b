/*
 * Date helpers built on Calendar and SimpleDateFormat, working in the device's default time zone
 * unless one is given. Some methods shift the current date or a given date by a Calendar field and
 * return either a Date or a yyyy-MM-dd string. Others compute query ranges from the settings
 * PubVarDefine.psDate and PubVarDefine.psDateDef. One method parses a string as GMT.
 */
package com.bravafen.yatapp.utils;

import com.bravafen.yatapp.PubVarDefine;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUntils {
    //1.结束日期=系统修改日期
    public Date getEndDate() {
        Calendar calendar = Calendar.getInstance();
        return calendar.getTime();
    }

    //2.开始日期=系统修改日期-系统查询期间
    public Date getBeginDate() {
        Calendar calendar = Calendar.getInstance();
        // psDate 1 moves the start back one calendar month. Both 0 and any other value leave it at
        // the current moment.
        switch (PubVarDefine.psDate) {
            case 0:
                break;
            case 1:
                calendar.add(Calendar.MONTH, -1);
                break;
        }
        return calendar.getTime();
    }

    /**
     * Adds one day and keeps the time of day, so 10 May 14:30 becomes 11 May 14:30.
     */
    public Date getEndDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, 1);
        return calendar.getTime();
    }

    /**
     * 根据当前日期获得前(-)后(+) n天的日期
     *
     * @param days 天数
     */
    public static String getData(int days) {
        // Negative days go back: with today 1 March 2024, getData(-1) gives "2024-02-29".
        // Calendar.add carries across month and year ends.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return sdf.format(c.getTime());
    }

    /**
     * 根据指定日期获得 field前(-)后(+) n周（月、天）的日期
     */
    public static Date getTime(int field, int amount, Date date) {
        // Field is a Calendar constant such as Calendar.WEEK_OF_YEAR or Calendar.MONTH, and amount
        // may be negative. The passed date is only read.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(field, amount);
        return c.getTime();
    }

    /*
      按指定时区格式化指定日期
     */
    public static String getTime(String patter, TimeZone timezone, Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(patter);
        sdf.setTimeZone(timezone);
        return sdf.format(date);
    }


    /**
     * 根据当前日期获得 field前(-)后(+) n周（月、天）的日期
     */
    public static String getData(int field, int amount) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.add(field, amount);

        return sdf.format(c.getTime());
    }

    /**
     * @param pattern 日期格式yyyy-MM-dd HH:mm:ss
     * @param datetime 日期时间
     * @return Date
     */
    public static Date setDateField(String pattern, String datetime){
        SimpleDateFormat myFmt2 = new SimpleDateFormat(pattern);
        // The text is read as GMT, so "2024-01-01 00:00:00" becomes midnight UTC, which is 08:00
        // on a UTC+8 device.
        myFmt2.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date Time = null;
        try {
            Time = myFmt2.parse(datetime);
        } catch (ParseException e) {
            
        }
        // Null is returned when parsing fails. Callers must handle it.
        return Time;
    }

    public void getDefDate(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        String[] Date = {"", ""};
        // Fills index 0 with the start and index 1 with the end of a yyyy-MM-dd range for the
        // selected label. A label that matches no case leaves both empty. A null psDateDef throws
        // NullPointerException, because a switch on a String cannot take null.
        switch (PubVarDefine.psDateDef) {
            case "今天":
                Date[0] = sdf.format(c.getTime());
                Date[1] = sdf.format(c.getTime());
                break;
            case "昨天":
                c.add(Calendar.DATE, -1);
                Date[1] = sdf.format(c.getTime());
                Date[0] = sdf.format(c.getTime());
                break;
            case "本周":
                // Setting DAY_OF_WEEK stays inside the current calendar week, so this gives that
                // week's Sunday and, two lines on, its Saturday.
                c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                Date[0] = sdf.format(c.getTime());
                c.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                Date[1] = sdf.format(c.getTime());
                break;
            case "上一周":
                c.add(Calendar.DATE, -7);
                c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                Date[0] = sdf.format(c.getTime());
                c.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                Date[1] = sdf.format(c.getTime());
                break;
            case "本月":
                c.set(Calendar.DAY_OF_MONTH, 1);
                Date[0] = sdf.format(c.getTime());
                // Example with today 15 March: the start is 1 March, the add gives 1 April, and
                // subtracting one day ends the range on 31 March. This works for any month length.
                c.add(Calendar.MONTH, 1);  //进行进位前滚，得到下个月1号
                c.add(Calendar.DAY_OF_MONTH, -1); //本月月末为下个月1号的前一天
                Date[1] = sdf.format(c.getTime());
                break;
            case "上一月":
                c.set(Calendar.DAY_OF_MONTH, 1);  //本月一号
                // Example with today 15 March 2024: stepping back from 1 March lands on 29
                // February, the end. Setting day 1 then gives 1 February, the start.
                c.add(Calendar.DAY_OF_MONTH, -1); //上个月月末为1号的前一天
                Date[1] = sdf.format(c.getTime());
                c.set(Calendar.DAY_OF_MONTH, 1);  //上个月一号
                Date[0] = sdf.format(c.getTime());
                break;
            case "本年":
                c.set(Calendar.DAY_OF_YEAR, 1);  //当前年1月1日
                Date[0] = sdf.format(c.getTime());
                //下一年1月1日
                c.add(Calendar.YEAR, 1);
                // From 1 January next year, stepping back one day gives 31 December this year.
                c.add(Calendar.DAY_OF_MONTH, -1); //本年最后一天
                Date[1] = sdf.format(c.getTime());
                break;
            case "去年":
                c.set(Calendar.DAY_OF_YEAR, 1);  //本年1月1日
                // Stepping back from 1 January lands on 31 December last year. Setting DAY_OF_YEAR
                // to 1 then gives last year's 1 January.
                c.add(Calendar.DAY_OF_YEAR, -1); //去年最后一天
                Date[1] = sdf.format(c.getTime());
                c.set(Calendar.DAY_OF_YEAR, 1);  //去年1月1日
                Date[0] = sdf.format(c.getTime());
                break;
            case "最近7天":
                Date[1] = sdf.format(c.getTime());
                c.add(Calendar.DATE, -7);
                Date[0] = sdf.format(c.getTime());
                break;
            case "最近1个月":
                Date[1] = sdf.format(c.getTime());
                // Calendar clamps the day when the target month is shorter: from 31 March the
                // start becomes 28 or 29 February.
                c.add(Calendar.MONTH, -1);
                Date[0] = sdf.format(c.getTime());
                break;
            case "最近2个月":
                Date[1] = sdf.format(c.getTime());
                c.add(Calendar.MONTH, -2);
                Date[0] = sdf.format(c.getTime());
                break;
            case "最近3个月":
                Date[1] = sdf.format(c.getTime());
                c.add(Calendar.MONTH, -3);
                Date[0] = sdf.format(c.getTime());
                break;
            case "自定义日期":
                Date[0] = sdf.format(c.getTime());
                Date[1] = sdf.format(c.getTime());
                break;
        }
    }

    //设置为指定年月日
    public void seDate(int year, int month, int day) {
        // 获取Calendar对象
        Calendar calendar = Calendar.getInstance();
        // 设置当前时间
        calendar.setTime(new Date());
        // 设置时间年、月、日
        calendar.set(year, month, day);
    }

    //用指定的时间设置
    public void seDate2(int year, int month, int day) {
        // 获取Calendar对象
        Calendar calendar = Calendar.getInstance();
        // 设置时间年、月、日
        calendar.set(year, month, day);
    }
}
