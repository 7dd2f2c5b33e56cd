/*
 * Formats and parses dates with five shared SimpleDateFormat patterns and turns a Date into
 * relative Chinese labels. compareNow and compareTime compare the date's calendar year, month and
 * day with those of today and earlier days; both return "" for null. The parse methods return null
 * when the text does not match.
 */
package com.la.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
    public static SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    public static SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat(
            "yyyy-MM-dd");
    public static SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat(
            "MM-dd HH:mm");
    public static SimpleDateFormat simpleDateFormat4 = new SimpleDateFormat(
            "HH:mm");
    public static SimpleDateFormat simpleDateFormat5 = new SimpleDateFormat(
            "MM/dd");

    public static String dateToString(Date date) {
        return date == null ? "" : simpleDateFormat.format(date);
    }

    public static String dateToString3(Date date) {
        return date == null ? "" : simpleDateFormat3.format(date);
    }

    public static String dateToString2(Date date) {
        return date == null ? "" : simpleDateFormat2.format(date);
    }

    /**
     * Needs the full pattern including seconds; date-only text fails to parse, so the exception is
     * printed and null is returned.
     */
    public static Date stringToDate(String s) {
        Date d = null;
        try {
            d = simpleDateFormat.parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * Unlike the other formatters it has no null check; compareNow calls it only after rejecting
     * null.
     */
    public static String dateToStringSubHm(Date date) {

        return simpleDateFormat4.format(date);
    }

    /**
     * Parses only the date part, and SimpleDateFormat.parse ignores any text after the day.
     */
    public static Date stringToDate2(String s) {
        Date d = null;
        try {
            d = simpleDateFormat2.parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * Same day: "刚刚" up to 5 s (including future times, whose difference is negative), then
     * seconds, minutes and whole hours. For example, 90 minutes gives 5400000 / 3600000 = 1, so
     * "1小时前". The previous day, also across a month or year boundary, gives "昨天HH:mm".
     * Everything else gives "MM-dd HH:mm".
     */
    public static String compareNow(Date comDate) {

        if (comDate == null) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        int nowY = now.get(Calendar.YEAR);
        int nowM = now.get(Calendar.MONTH);
        int nowD = now.get(Calendar.DAY_OF_MONTH);

        Calendar comCa = Calendar.getInstance();
        comCa.setTime(comDate);
        int comY = comCa.get(Calendar.YEAR);
        int comM = comCa.get(Calendar.MONTH);
        int comD = comCa.get(Calendar.DAY_OF_MONTH);
        // Cloning leaves now unchanged for the millisecond difference computed below.
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);

        if (nowY == comY && comM == nowM && nowD == comD) {
            long timeinlinll = now.getTimeInMillis() - comCa.getTimeInMillis();
            if ((timeinlinll) / 1000 <= 5) {            	
                return "刚刚";
            } else if ((timeinlinll) / 1000 < 60) {
                // For example, 30000 ms gives 30000 / 1000 = 30, so "30秒前".
                return (timeinlinll) / 1000 + "秒前";
            } else if ((timeinlinll) / 1000 < 60 * 60) {
                // For example, 150000 ms is 150 s, which is past 60, and 150000 / 60000 = 2, so
                // "2分钟前".
                return (timeinlinll) / (60 * 1000) + "分钟前";
            } else if ((timeinlinll) / 1000 < 24 * 60 * 60) {
                return (timeinlinll) / (60 * 60 * 1000) + "小时前";
            } else {
                return "";
            }

        } else if (yesterday.get(Calendar.YEAR) == comY && yesterday.get(Calendar.MONTH) == comM
                && yesterday.get(Calendar.DAY_OF_MONTH) == comD) {
            // Appends the time as HH:mm, giving for example "昨天14:05".
            return "昨天" + dateToStringSubHm(comDate);
        } else {
            // Dates further back, and any later day such as tomorrow, end here.
            return dateToString3(comDate);
        }
    }
    

    /**
     * Any time today gives "今天". One or two days back, also across a month or year boundary,
     * gives "昨天" or "前天". Otherwise the result is "MM/dd".
     */
    public static String compareTime(Date comDate) {
    	if (comDate == null) {
    		return "";
    	}
    	Calendar now = Calendar.getInstance();
    	int nowY = now.get(Calendar.YEAR);
    	int nowM = now.get(Calendar.MONTH);
    	int nowD = now.get(Calendar.DAY_OF_MONTH);
    	
    	Calendar comCa = Calendar.getInstance();
    	comCa.setTime(comDate);
    	int comY = comCa.get(Calendar.YEAR);
    	int comM = comCa.get(Calendar.MONTH);
    	int comD = comCa.get(Calendar.DAY_OF_MONTH);
    	Calendar yesterday = (Calendar) now.clone();
    	yesterday.add(Calendar.DAY_OF_MONTH, -1);
    	// Two days back, with the same month and year rollover as yesterday.
    	Calendar dayBefore = (Calendar) now.clone();
    	dayBefore.add(Calendar.DAY_OF_MONTH, -2);
    	
    	if (nowY == comY && comM == nowM && nowD == comD) {
    		// Every branch below returns "今天" except the last, which needs a difference of a full
    		// day or more.
    		long timeinlinll = now.getTimeInMillis() - comCa.getTimeInMillis();
    		if ((timeinlinll) / 1000 <= 5) {            	
    			return "今天";
    		} else if ((timeinlinll) / 1000 < 60) {
    			return "今天";
    		} else if ((timeinlinll) / 1000 < 60 * 60) {
    			return "今天";
    		} else if ((timeinlinll) / 1000 < 24 * 60 * 60) {
    			return "今天";
    		} else {
    			return "";
    		}
    		
    	} else if (yesterday.get(Calendar.YEAR) == comY && yesterday.get(Calendar.MONTH) == comM
    			&& yesterday.get(Calendar.DAY_OF_MONTH) == comD) {
    		return "昨天";
    	} else if (dayBefore.get(Calendar.YEAR) == comY && dayBefore.get(Calendar.MONTH) == comM
    			&& dayBefore.get(Calendar.DAY_OF_MONTH) == comD) {
    		return "前天";
    	} else {
    		// Three days back or tomorrow gives just month and day separated by a slash, with no
    		// time.
    		return simpleDateFormat5.format(comDate);
    	}
    }

}
