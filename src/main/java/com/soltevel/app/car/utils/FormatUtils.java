/*
 * Turns raw numbers and millisecond times into display text, masks phone and card numbers, and
 * checks form input against fixed patterns. All the date methods go through the private format
 * helper. That helper builds a new SimpleDateFormat on every call and uses the device's default
 * time zone, so no formatter state is shared between calls or threads. formatDateWithWeekday joins
 * three of these pieces. The checks return false for null instead of throwing, and the masks
 * return "" for null.
 */
package com.soltevel.app.car.utils;

import android.text.TextUtils;
import android.util.Patterns;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Display formats for money, distance, durations and times (all times in milliseconds, local
 * zone), masking of phone and card numbers, and the input checks of the forms.
 */
public class FormatUtils {

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one; Calendar numbers Sunday as 1, so Sunday must stay
     * first.
     */
    private static final String[] WEEKDAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /** Two decimals, e.g. 12.5 gives "12.50". */
    public static String formatMoney(double money) {
        // Locale.US keeps a dot as the decimal separator whatever language the device uses.
        return String.format(Locale.US, "%.2f", money);
    }

    /** Metres: below 1000 whole metres ("850米"), else kilometres with one decimal ("1.2公里"). */
    public static String formatDistance(double meters) {
        if (meters < 1000) {
            // The cast truncates, so 999.9 shows as "999米" rather than switching to kilometres.
            return (int) meters + "米";
        }
        // One decimal after dividing by 1000: 1250 gives 1.25, printed as "1.3公里".
        return String.format(Locale.US, "%.1f公里", meters / 1000);
    }

    /** A number of minutes as text, e.g. "138" gives "2小时18分钟" and "18" gives "18分钟". */
    public static String formatDuration(String minutes) {
        // Null or empty counts as zero and surrounding spaces are trimmed, but any other non-digit
        // text makes parseLong throw NumberFormatException.
        long total = TextUtils.isEmpty(minutes) ? 0 : Long.parseLong(minutes.trim());
        if (total < 60) {
            return total + "分钟";
        }
        // A whole number of hours keeps the zero minutes: 120 gives "2小时0分钟".
        return total / 60 + "小时" + total % 60 + "分钟";
    }

    public static String formatDateTime(long millis) {
        return format("yyyy-MM-dd HH:mm", millis);
    }

    public static String formatChineseDate(long millis) {
        return format("yyyy年MM月dd日", millis);
    }

    public static String formatTime(long millis) {
        return format("HH:mm", millis);
    }

    /**
     * Uses the default zone, like format, so the weekday matches the date printed beside it.
     */
    public static String getWeekdayName(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return WEEKDAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** e.g. "06月18日 星期一 09:30". */
    public static String formatDateWithWeekday(long millis) {
        return format("MM月dd日", millis) + " " + getWeekdayName(millis) + " " + formatTime(millis);
    }

    private static String format(String pattern, long millis) {
        // Locale.CHINA fixes the digits and pattern text; the zone is the device default.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /** Only CJK ideographs, at least one. */
    public static boolean isChineseText(String text) {
        // The range is the basic CJK ideograph block, so Chinese punctuation, spaces, digits,
        // letters and the empty string all fail.
        return text != null && text.matches("[\u4e00-\u9fa5]+");
    }

    public static boolean isValidEmail(String email) {
        // matches() requires the whole string to fit Android's built-in pattern, not just a part
        // of it.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** 15 digits, or 17 digits and a check digit or X. */
    public static boolean isValidIdCard(String idCard) {
        // Only length and character classes are checked; the check digit is not computed, so any
        // 17 digits followed by X pass.
        return idCard != null && idCard.matches("\\d{15}|\\d{17}[\\dXx]");
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isValidPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /** Keeps the first three and last four digits, e.g. "138****5678". */
    public static String maskPhone(String phone) {
        // Shorter input comes back unmasked; from seven characters the kept parts no longer
        // overlap, e.g. "1234567" gives "123****4567".
        if (phone == null || phone.length() < 7) {
            return nullToEmpty(phone);
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /** Keeps only the last four digits, e.g. "**** **** **** 1234". */
    public static String maskBankCard(String cardNumber) {
        // Fewer than four characters come back unchanged.
        if (cardNumber == null || cardNumber.length() < 4) {
            return nullToEmpty(cardNumber);
        }
        // Always four groups of stars whatever the real card length, so the shown text does not
        // reveal the length.
        return "**** **** **** " + cardNumber.substring(cardNumber.length() - 4);
    }

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }
}
