/*
 * Static helpers that format and parse dates with SimpleDateFormat and build lists of day, week,
 * month and year labels for periods ending at the current time. Every method that reads the clock
 * calls Calendar.getInstance() or new Date(), so results depend on the default time zone and
 * locale. Each call creates its own formatter, so the class keeps no shared mutable state. Range
 * lists from the week and day helpers run oldest first. The monthly range lists run newest first.
 */
package com.ai.bmg.bmgwebboot.utils;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DateUtils {
	private static final String BASE = "BASE";

	public static Timestamp getDefaultSysDate() throws Exception {
		return new Timestamp(System.currentTimeMillis());
	}

	/**
	 * Patterns passed as the format argument of the parse and format helpers. Case matters in
	 * these patterns: "MM" is the month and "mm" is minutes.
	 */
	public static final String FORMAT_YYMMDD = "yyyy-MM-dd";
	public static final String FORMAT_YYYYMMDD24HHMMSS = "yyyy-MM-dd HH:mm:ss";
	public static final String FORMAT_NOLINE_YYMMDD = "yyyyMMdd";
	public static final String FORMAT_NOLINE_YYYYMMDD24HHMMSS = "yyyyMMddHHmmss";
	public static final String FORMAT_NOLINE_YYYYMMDD24HHMMSSSSS = "yyyyMMddHHmmssSSS";
	public static final String FORMAT_NOLINE_YYYYMMDD24HHMM = "yyyyMMddHHmm";
	public static final String FORMAT_24HHMMSS = "HH:mm:ss";
	public static final String FORMAT_24HHMMSS_NO = "HHmmss";
	public static final String FORMAT_YYMM = "yyMM";
	public static final String FORMAT_YYYYMM = "yyyyMM";
	public static final String FORMAT_YYYY = "yyyy";
	public static final String FORMAT_MM = "MM";
	public static final String FORMAT_DD = "dd";
	public static final String FORMAT_HH = "HH";
	public static final String FORMAT_mm = "mm";
	public static final String FORMAT_SSS = "SSS";

	/**
	 * Returns null for a null, empty or whitespace-only string instead of parsing it. A string
	 * that does not match the format makes parse throw a ParseException.
	 */
	public static Date getFormatDate(String dateString, String format) throws Exception {
		if (StringUtils.isBlank(dateString))
			return null;
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		return formatter.parse(dateString);
	}

	public static String getFormatDate(Date date, String format) throws Exception {
		if (null == date)
			return null;
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		return formatter.format(date);
	}

	/**
	 * A null from getFormatDate passes through as null. Otherwise the Timestamp carries the same
	 * milliseconds as the parsed Date.
	 */
	public static Timestamp getFormatTimestamp(String dateString, String format) throws Exception {
		Date date = getFormatDate(dateString, format);
		if (null == date) {
			return null;
		} else {
			return new Timestamp(date.getTime());
		}
	}

	// 得到n天之前的日期
	public static Date getDateAdd(int days) { 
		// 得到日历
		Calendar c = Calendar.getInstance();
		// 往前推days天
		c.add(Calendar.DAY_OF_MONTH, -days);
		return c.getTime(); // 得到日期
	}

	/**
	 * Steps from the moment `days` days ago to now in 24-hour increments, keeping the time of day.
	 * For days=2 it yields three "yyyy-MM-dd" strings, oldest first and ending today. A zero input
	 * gives only today, and a negative input gives an empty list.
	 */
	public static List<String> getDaysBetween(int days) {
		List<String> dayList = new ArrayList<String>();
		Calendar start = Calendar.getInstance();
		start.setTime(getDateAdd(days));
		Long startTIme = start.getTimeInMillis();

		Calendar end = Calendar.getInstance();
		end.setTime(new Date());
		Long endTime = end.getTimeInMillis();
		// The trailing 'l' makes the product a long before boxing.
		Long oneDay = 1000 * 60 * 60 * 24l;

		Long time = startTIme;
		while (time <= endTime) {
			Date d = new Date(time);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			dayList.add(sdf.format(d));
			time += oneDay;
		}
		return dayList;
	}

	/**
	 * Returns the last `years` calendar years up to the current one, oldest first. With current
	 * year Y and years=3 the result is Y-2, Y-1, Y. Zero or a negative value gives an empty list.
	 */
	public static List<String> getYearBetween(int years) {
		List<String> yearList = new ArrayList<String>();
		Calendar cal = Calendar.getInstance();
		int nowYear = cal.get(Calendar.YEAR);
		int startYear = nowYear - years + 1;
		for (int i = 0; i < years; i++) {
			yearList.add(String.valueOf(startYear + i));
		}
		return yearList;
	}

	public static String getCurrentYearMonthDay() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		String str = simpleDateFormat.format(date);

		return str;
	}

	/**
	 * Builds one "Monday,Sunday" pair per week, counting back from the current week, which comes
	 * last. i=1 is the current week and each larger i moves both ends back 7 more days.
	 */
	public static List<String> getWeekBetween(int weeks) {
		List<String> weekList = new ArrayList<String>();
		for (int i = weeks; i >= 1; i--) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String lastBeginDate;
			String lastEndDate;
			Calendar calendar1 = Calendar.getInstance();
			Calendar calendar2 = Calendar.getInstance();

			int dayOfWeek = calendar1.get(Calendar.DAY_OF_WEEK) - 1;// 因为按中国礼拜一作为第一天所以这里减1
			// DAY_OF_WEEK runs from Sunday=1 to Saturday=7. After the subtraction Sunday becomes
			// 0, so it is remapped to 7 to put it at the end of a Monday-first week. On a
			// Wednesday dayOfWeek is 3, so offset1=-2 reaches Monday and offset2=+4 reaches
			// Sunday.
			if (dayOfWeek == 0) dayOfWeek = 7;
			int offset1 = 1 - dayOfWeek;
			int offset2 = 7 - dayOfWeek;
			calendar1.add(Calendar.DATE, offset1 - 7 * (i - 1));// 周一
			calendar2.add(Calendar.DATE, offset2 - 7 * (i - 1));// 周日

			// 周一
			lastBeginDate = sdf.format(calendar1.getTime());
			// 周日
			lastEndDate = sdf.format(calendar2.getTime());
			weekList.add(lastBeginDate + "," + lastEndDate);
		}
		return weekList;
	}

	// 按周显示日期
	// weeks 要获取的周数
	public static List<String> getWeekBetweenNoYear(int weeks) {
		List<String> weekList = new ArrayList<String>();
		for (int i = weeks; i >= 1; i--) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String lastBeginDate;
			String lastEndDate;
			Calendar calendar1 = Calendar.getInstance();
			Calendar calendar2 = Calendar.getInstance();

			int dayOfWeek = calendar1.get(Calendar.DAY_OF_WEEK) - 1;// 因为按中国礼拜一作为第一天所以这里减1
			if (dayOfWeek == 0) dayOfWeek = 7;
			int offset1 = 1 - dayOfWeek;
			int offset2 = 7 - dayOfWeek;
			calendar1.add(Calendar.DATE, offset1 - 7 * (i - 1));// 周一
			calendar2.add(Calendar.DATE, offset2 - 7 * (i - 1));// 周日

			// 周一
			lastBeginDate = sdf.format(calendar1.getTime());
			// 周日
			lastEndDate = sdf.format(calendar2.getTime());
			// Drops the year from each end by taking the month and day parts of "yyyy-MM-dd". This
			// gives entries such as "MM-dd~MM-dd".
			String[] split = lastBeginDate.split("-");
			String[] spl = lastEndDate.split("-");
			weekList.add(split[1] + "-" + split[split.length - 1] + "~" + spl[1] + "-" + spl[spl.length - 1]);
		}
		return weekList;
	}

	public static String getCurrentMonth() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String endMonth = sdf.format(new Date());// 结束日期本月的日期
		String[] split = endMonth.split("-");
		// split holds year, month and day, so split.length - 2 is the month. The result is
		// "yyyyMM".
		String finString = split[0] + split[split.length - 2];
		return finString;
	}

	/**
	 * Returns "first-day,last-day" pairs for the current month and the previous months-1 months,
	 * newest first.
	 */
	public static List<String> getMonthBetween(int months) {
		List<String> monthList = new ArrayList<String>();
		// 过去months月的统计
		for (int i = 0; i < months; i++) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Calendar calendar1 = Calendar.getInstance();// 开始日期
			calendar1.add(Calendar.MONTH, -1 * i); // 往前推i个月
			calendar1.set(Calendar.DAY_OF_MONTH, 1);// 设置为1号,当前日期既为本月第一天
			String startMonth = sdf.format(calendar1.getTime());// 开始日期上月日期

			Calendar calendar2 = Calendar.getInstance();// 结束日期
			int month = calendar2.get(calendar2.MONTH);
			// The day is set to 1 before the month changes. Otherwise a day such as 31 would
			// overflow a shorter target month and move into the next one. A month index below 0 is
			// accepted by the lenient Calendar and rolls into the previous year.
			calendar2.set(Calendar.DAY_OF_MONTH, 1);
			calendar2.set(Calendar.MONTH, month - 1 * i);
			calendar2.set(Calendar.DAY_OF_MONTH, calendar2.getActualMaximum(Calendar.DAY_OF_MONTH));
			String endMonth = sdf.format(calendar2.getTime());// 结束日期本月的日期

			monthList.add(startMonth + "," + endMonth);
		}
		return monthList;
	}

	/**
	 * Same month walk as getMonthBetween, but only "yyyyMM" of each month's first day is kept. The
	 * list is newest first.
	 */
	public static List<String> getLastMonthBetween(int months) {
		List<String> monthList = new ArrayList<String>();
		// 过去months月的统计
		for (int i = 0; i < months; i++) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Calendar calendar1 = Calendar.getInstance();// 开始日期
			calendar1.add(Calendar.MONTH, -1 * i); // 往前推i个月
			calendar1.set(Calendar.DAY_OF_MONTH, 1);// 设置为1号,当前日期既为本月第一天
			String month = sdf.format(calendar1.getTime());// 开始日期上月日期
			String[] split = month.split("-");
			monthList.add(split[0] + split[1]);
		}
		return monthList;
	}

	public static List<String> getMonthBetweenTest(int months) {
		List<String> monthList = new ArrayList<String>();
		// 过去months月的统计
		for (int i = 0; i < months; i++) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Calendar calendar1 = Calendar.getInstance();// 开始日期
			calendar1.add(Calendar.MONTH, -1 * i); // 往前推i个月
			calendar1.set(Calendar.DAY_OF_MONTH, 1);// 设置为1号,当前日期既为本月第一天
			String startMonth = sdf.format(calendar1.getTime());// 开始日期上月日期

			Calendar calendar2 = Calendar.getInstance();// 结束日期
			int month = calendar2.get(calendar2.MONTH);
			calendar2.set(Calendar.DAY_OF_MONTH, 1);
			calendar2.set(Calendar.MONTH, month - 1 * i);
			calendar2.set(Calendar.DAY_OF_MONTH, calendar2.getActualMaximum(Calendar.DAY_OF_MONTH));
			String endMonth = sdf.format(calendar2.getTime());// 结束日期本月的日期

			// Each entry is "yyyy-MM,first-day,last-day". For i=0 the prefix comes from today,
			// which lies in the same month as calendar1.
			if (i == 0) {
				Date date = new Date();
				monthList.add(sdf.format(date).substring(0, 7) + "," + startMonth + "," + endMonth);
			} else {
				monthList.add(sdf.format(calendar1.getTime()).substring(0, 7) + "," + startMonth + "," + endMonth);
			}
		}
		return monthList;
	}

	/**
	 * `month` is 1-based and applies to the current year. Month 2 gives the 28th or 29th of
	 * February, depending on that year.
	 */
	public static String getLastDayOfMonth(int month) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		// 设置月份
		cal.set(Calendar.MONTH, month - 1);
		// 获取某月最大天数
		int lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// 设置日历中月份的最大天数
		cal.set(Calendar.DAY_OF_MONTH, lastDay);
		// 格式化日期
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String lastDayOfMonth = sdf.format(cal.getTime());
		return lastDayOfMonth;
	}

	/**
	 * For the Gregorian calendar getActualMinimum of DAY_OF_MONTH is 1, so this returns day 1 of
	 * the given month in the current year.
	 */
	public static String getFirstDayOfMonth(int month) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		// 设置月份
		cal.set(Calendar.MONTH, month - 1);
		// 获取某月最小天数
		int firstDay = cal.getActualMinimum(Calendar.DAY_OF_MONTH);
		// 设置日历中月份的最小天数
		cal.set(Calendar.DAY_OF_MONTH, firstDay);
		// 格式化日期
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String firstDayOfMonth = sdf.format(cal.getTime());
		return firstDayOfMonth;
	}

	public static List<String> getLast7Months() {
		List<String> listString = new ArrayList<String>();
		String[] last12Months = new String[7];
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DATE, 1);
		for (int i = 0; i < 7; i++) {
			// Fills the array from index 6 down to 0, so the result runs oldest to newest and ends
			// with the current month. The month is not zero-padded here, so single-digit months
			// give 5-character strings.
			last12Months[6 - i] = cal.get(Calendar.YEAR) + "" + (cal.get(Calendar.MONTH) + 1);
			// Setting MONTH to -1 from January rolls back to December of the previous year because
			// Calendar is lenient.
			cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 1);
		}

		for (int i = 0; i < last12Months.length; i++) {
			// A length of 5 means a 4-digit year plus a one-digit month, so a "0" is inserted
			// before the last digit. A year followed by "3" becomes a year followed by "03",
			// giving "yyyyMM".
			if (last12Months[i].length() == 5) {
				String front = last12Months[i].substring(0, last12Months[i].length() - 1);
				String Behind = last12Months[i].substring(last12Months[i].length() - 1);
				listString.add(front + "0" + Behind);
			} else {
				listString.add(last12Months[i]);
			}
		}
		return listString;

	}

	/**
	 * Builds the same 7 months as getLast7Months, oldest first, but formats them as "yyyy-MM".
	 */
	public static List<String> getLastMonths(int month) {
		List<String> listString = new ArrayList<String>();
		String[] last12Months = new String[7];
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DATE, 1);
		for (int i = 0; i < 7; i++) {
			last12Months[6 - i] = cal.get(Calendar.YEAR) + "" + (cal.get(Calendar.MONTH) + 1);
			cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 1);
		}

		for (int i = 0; i < last12Months.length; i++) {
			if (last12Months[i].length() == 5) {
				String front = last12Months[i].substring(0, last12Months[i].length() - 1);
				String Behind = last12Months[i].substring(last12Months[i].length() - 1);
				listString.add(front + "-0" + Behind);
			} else {
				// Two-digit months (10 to 12) are split off their last two characters to insert
				// the dash.
				String front = last12Months[i].substring(0, last12Months[i].length() - 2);
				String Behind = last12Months[i].substring(last12Months[i].length() - 2);
				listString.add(front + "-" + Behind);
			}
		}
		return listString;

	}

	/**
	 * Returns day+1 dates as "yyyy-MM-dd", from `day` days ago through today. Each pass starts
	 * from a fresh Calendar, so the offsets do not accumulate.
	 */
	public static List<String> getBeforeYearMonthDay(int day) {
		List lDate = new ArrayList();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = null;
		for (int i = day; i >= 0; i--) {
			c = Calendar.getInstance();
			c.add(Calendar.DATE, -i);
			lDate.add(sdf.format(c.getTime()));
		}
		return lDate;
	}

	public static List<String> getBeforeMonthDay(int day) {
		List lDate = new ArrayList();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = null;
		for (int i = day; i >= 0; i--) {
			c = Calendar.getInstance();
			c.add(Calendar.DATE, -i);
			String format = sdf.format(c.getTime());
			String[] split = format.split("-");
			String monthStr = null;
			String dayStr = split[2];
			// Only the month loses its leading zero, so entries look like "3-05" rather than
			// "03-05".
			if (split[1].startsWith("0")) {
				monthStr = split[1].substring(1);
			} else {
				monthStr = split[1];
			}
			lDate.add(monthStr + "-" + dayStr);
		}
		return lDate;
	}

	/**
	 * Parses dateStr as "yyyy-MM-dd" and adds `past` days, which may be negative. The lenient
	 * Calendar carries overflow into the next month. Day 30 of a 31-day month plus 3 gives day 2
	 * of the following month.
	 */
	public static String getPastDate(int past, String dateStr) throws Exception { // dateStr
																					// 开始的日期
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = sf.parse(dateStr);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + past);
		Date today = calendar.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String result = sdf.format(today);
		return result;
	}

}
