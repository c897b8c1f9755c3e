/*
 * Static date helpers that create a new SimpleDateFormat on every call, so no formatter is shared
 * between calls. They give the current time, compact hour and month stamps of it, text for a Date,
 * and Monday-to-Sunday ranges of recent weeks.
 */
package com.ai.bmg.bmgwebboot.utils;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 日期工具类
 */
public class DateUtil {

    public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static Timestamp getNowDate() {
        return new Timestamp(System.currentTimeMillis());
    }

    /** 当前小时标识，如2026121021 */
    public static String getNowDate_yyyyMMddHH() {
        return new SimpleDateFormat("yyyyMMddHH").format(new Date());
    }

    /** 按月分表的表后缀，如202612 */
    public static String getTodayMonthTail() {
        return new SimpleDateFormat("yyyyMM").format(new Date());
    }

    /**
     * A null date yields an empty string instead of an exception, and a null format falls back to
     * DEFAULT_FORMAT.
     */
    public static String parseDate2String(Date date, String format) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(format == null ? DEFAULT_FORMAT : format).format(date);
    }

    /** 最近6周(含本周)每周周一和周日，下标0为本周 */
    public static List<Map> get6WeeksStartAndEndTime(SimpleDateFormat sdf) {
        List<Map> ret = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        // With Monday as the first day, setting DAY_OF_WEEK to Monday moves to this week's Monday
        // and keeps the current time of day. Each pass formats that Monday, adds 6 days to reach
        // Sunday, then subtracts 13 to land on the Monday 7 days before the first one.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        for (int i = 0; i < 6; i++) {
            Map week = new HashMap();
            week.put("start", sdf.format(calendar.getTime()));
            calendar.add(Calendar.DATE, 6);
            week.put("end", sdf.format(calendar.getTime()));
            calendar.add(Calendar.DATE, -13);
            ret.add(week);
        }
        return ret;
    }
}
