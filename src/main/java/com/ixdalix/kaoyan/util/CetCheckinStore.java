/*
 * Keeps daily check-ins in the private cet_checkin preferences. The dates key holds a JSON set of
 * yyyy-MM-dd strings, written whole by saveDates and read by loadDates, and the streak and month
 * queries build on that read; qcount is a separate counter.
 */
package com.ixdalix.kaoyan.util;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.collections.EmptySet;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

public abstract class CetCheckinStore {
    public static final Gson gson = new Gson();
    /**
     * The Type passed to fromJson as the target for the stored array.
     */
    public static final Type setType = new DateSetTypeToken().getType();

    public static Set loadDates(Context context) {
        EmptySet empty = EmptySet.INSTANCE;
        try {
            Gson store = gson;
            String string = context.getSharedPreferences("cet_checkin", 0).getString("dates", null);
            // A missing key is read as "[]" and gives an empty set; a parse failure or a null
            // result falls back to the empty set below.
            Set set = (Set) store.fromJson(string == null ? "[]" : string, setType);
            if (set != null) {
                return set;
            }
        } catch (Exception e) {
            // unreadable data counts as no check-ins
        }
        return empty;
    }

    public static void incrementQuizCount(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("cet_checkin", 0);
        // Starts from 0 when the key is absent, so the first call stores 1.
        prefs.edit().putInt("qcount", prefs.getInt("qcount", 0) + 1).apply();
    }

    public static void saveDates(Context context, Set dates) {
        // Replaces the whole stored set, so days not in dates are dropped.
        context.getSharedPreferences("cet_checkin", 0).edit().putString("dates", gson.toJson(dates)).apply();
    }

    public static int streakDays(Context context) {
        try {
            Set dates = loadDates(context);
            String today = today();
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Calendar cal = Calendar.getInstance();
            Date date = format.parse(today);
            cal.setTime(date);
            // the streak may end yesterday when today has no check-in yet
            if (!dates.contains(today)) {
                cal.add(Calendar.DAY_OF_MONTH, -1);
            }
            int count = 0;
            // Counts back one day at a time until a day is missing: with today, yesterday and the
            // day before stored it returns 3, with only yesterday and the day before it returns 2,
            // and with neither today nor yesterday it returns 0.
            while (dates.contains(format.format(cal.getTime()))) {
                count++;
                cal.add(Calendar.DAY_OF_MONTH, -1);
            }
            return count;
        } catch (Throwable thrown) {
            // Any failure, such as a ParseException from parse, is rethrown unchanged rather than
            // wrapped.
            throw sneakyThrow(thrown);
        }
    }

    /** The check-in days of the current month ("yyyy-MM-dd" strings starting with this "yyyy-MM"). */
    public static Set<String> getMonthDates(Context context) {
        // The trailing dash makes the prefix a full yyyy-MM- month, so only dates in this month
        // match; non-string entries are skipped.
        String month = new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date()) + "-";
        Set<String> result = new java.util.LinkedHashSet<>();
        for (Object date : loadDates(context)) {
            if (date instanceof String && ((String) date).startsWith(month)) {
                result.add((String) date);
            }
        }
        return result;
    }

    public static String today() {
        // Uses the default time zone; Locale.US keeps ASCII digits so the string matches stored
        // dates.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
