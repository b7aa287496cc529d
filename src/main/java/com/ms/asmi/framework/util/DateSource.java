package com.ms.asmi.framework.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期转换工具
 */
public class DateSource {

    /**
     * Null when value does not match pattern.
     */
    public static Date toDate(String value, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Null when value does not match pattern.
     */
    public static Timestamp toTimestamp(String value, String pattern) {
        Date date = toDate(value, pattern);
        return date == null ? null : new Timestamp(date.getTime());
    }

    /**
     * 当前时间，按 pattern 格式化
     */
    public static String getTradedate(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
