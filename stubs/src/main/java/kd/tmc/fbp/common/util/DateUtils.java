// Stand-in for the common treasury module (kd.tmc.fbp), written for this project's plug-ins.
package kd.tmc.fbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.Calendar;
import java.util.Date;

public final class DateUtils {

    private DateUtils() {
    }

    /**
     * The date the given number of years later (earlier when negative); null for a null date.
     */
    public static Date getNextYear(Date date, int years) {
        if (date == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.YEAR, years);
        return cal.getTime();
    }

    /**
     * The term from start to end in the term text format, e.g. 1y2m10d: years, months and days,
     * zero parts left out, "0d" for the same day. Times of day are ignored. The parts are such
     * that adding them to start (months first, then days) gives end again. An end before start
     * gives the term from end to start with a leading "-". Null when either date is null.
     */
    public static String getDiff_ymd(Date start, Date end) {
        if (start == null || end == null) {
            return null;
        }
        LocalDate from = toLocalDate(start);
        LocalDate to = toLocalDate(end);
        if (to.isBefore(from)) {
            return "-" + getDiff_ymd(end, start);
        }
        Period period = Period.between(from, to);
        StringBuilder term = new StringBuilder();
        if (period.getYears() != 0) {
            term.append(period.getYears()).append('y');
        }
        if (period.getMonths() != 0) {
            term.append(period.getMonths()).append('m');
        }
        if (period.getDays() != 0 || term.length() == 0) {
            term.append(period.getDays()).append('d');
        }
        return term.toString();
    }

    /**
     * Parses text with the given pattern (e.g. yyyy-MM-dd); null for empty text.
     */
    public static Date stringToDate(String text, String format) {
        if (EmptyUtil.isEmpty(text)) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        sdf.setLenient(false);
        try {
            return sdf.parse(text.trim());
        } catch (ParseException e) {
            throw new IllegalArgumentException("date \"" + text + "\" does not match " + format, e);
        }
    }

    public static Date getCurrentDate() {
        return new Date();
    }

    /**
     * Formats a date with the given pattern (e.g. yyyy-MM-dd HH:mm:ss); null for a null date.
     */
    public static String formatString(Date date, String format) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(format).format(date);
    }

    private static LocalDate toLocalDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return LocalDate.of(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
    }
}
