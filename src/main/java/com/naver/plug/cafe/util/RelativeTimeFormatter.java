/*
 * Formats times as short relative labels, choosing a format by how long ago the time was. A list
 * of rules is tried in order and the first non-null result wins: minute labels under an hour,
 * "yesterday" with a time for yesterday's calendar date, hour labels under a day, date and time
 * under 30 days, and a plain date after that. The list is cached and rebuilt whenever the system
 * language code changes, so the localized texts follow the language. Remaining time until a future
 * moment is formatted separately, from string resources.
 */
package com.naver.plug.cafe.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.naver.glink.android.sdk.GlinkSdkHolder;
import com.naver.glink.android.sdk.R;
import com.naver.plug.core.api.request.RequestHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * 경과 시간에 따라 각각의 시간대별 포맷을 다르게 표시한다.
 */
public class RelativeTimeFormatter {

    @SuppressLint("ConstantLocale")
    private static final SimpleDateFormat ISO_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.getDefault());

    /**
     * Formats the millisecond timestamp to an ISO string and reparses it, so it returns the same
     * labels as formatIsoTimestamp.
     */
    public static String formatTimestamp(long timestamp) {
        Date date = new Date(timestamp);
        String isoString = ISO_FORMAT.format(date);
        return formatIsoTimestamp(isoString);
    }

    /**
     * Returns null for a null date or a moment already past; otherwise it counts whole days or
     * hours left, for example 3 days and 5 hours gives the day string with "3".
     */
    public static String formatRemainingTime(@NonNull Context context, Long date) {
        String returnTime = null;

        if (date != null) {
            long millisDiff = date - System.currentTimeMillis();
            long hours = millisDiff / DateUtils.HOUR_IN_MILLIS;
            long days = millisDiff / DateUtils.DAY_IN_MILLIS;
            if(millisDiff <= 0){
                returnTime = null;
            }
            else {
                if (millisDiff / DateUtils.DAY_IN_MILLIS > 1) {
                    returnTime = context.getString(R.string.date_format_remain_datetime_from_current_day, String.valueOf(days));
                } else if (millisDiff / DateUtils.DAY_IN_MILLIS == 1) {
                    returnTime = context.getString(R.string.date_format_remain_datetime_from_current_day, String.valueOf(days));
                    if (returnTime.contains("days")) {
                        returnTime = returnTime.replace("days", "day");
                    }
                } else if (millisDiff / DateUtils.HOUR_IN_MILLIS > 1) {
                    returnTime = context.getString(R.string.date_format_remain_datetime_from_current_hour, String.valueOf(hours));
                } else if (millisDiff > 0) {
                    returnTime = context.getString(R.string.date_format_remain_datetime_from_current_hour, String.valueOf(1));
                    if (returnTime.contains("hours")) {
                        returnTime = returnTime.replace("hours", "hour");
                    }
                } else {
                    returnTime = "";
                }
            }
        }

        return returnTime;
    }

    private static String systemLangCode;
    private static List<TimeRule> cachedRules;

    public static String formatIsoTimestamp(String isoString) {
        // The rules hold texts and DateFormat instances built for the current language, so they
        // are rebuilt when RequestHelper reports a different language code or when none exist yet.
        if (!TextUtils.equals(systemLangCode, RequestHelper.getSystemLangCode()) || cachedRules == null) {
            systemLangCode = RequestHelper.getSystemLangCode();
            cachedRules = new ArrayList<>();
            cachedRules.add(minuteRules());
            cachedRules.add(new YesterdayFormatter());
            cachedRules.add(hourRules());
            cachedRules.add(dateFormatRule(TimeUnit.DAYS.toMillis(30), DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)));
            cachedRules.add(dateFormatRule(Long.MAX_VALUE, DateFormat.getDateInstance(DateFormat.MEDIUM)));
        }

        try {
            Date date = ISO_FORMAT.parse(isoString);
            // A timestamp in the future gives a negative difference, which is below the first
            // minute threshold and so reads as just now.
            long millisDiff = new Date().getTime() - date.getTime();

            for (TimeRule rule : cachedRules) {
                String formattedText = rule.format(date, millisDiff);

                if (formattedText != null) {
                    return formattedText;
                }
            }
        } catch (Exception e) {
            // A string that cannot be parsed is returned unchanged, as is a date that no rule
            // matched.
            return isoString;
        }

        return isoString;
    }

    public static String formatTimeAgo(long timestamp) {

        // Shares the same cached rule list as formatIsoTimestamp, but starts from a raw timestamp
        // and returns "" instead of the input on failure.
        if (!TextUtils.equals(systemLangCode, RequestHelper.getSystemLangCode()) || cachedRules == null) {
            systemLangCode = RequestHelper.getSystemLangCode();
            cachedRules = new ArrayList<>();
            cachedRules.add(minuteRules());
            cachedRules.add(new YesterdayFormatter());
            cachedRules.add(hourRules());
            cachedRules.add(dateFormatRule(TimeUnit.DAYS.toMillis(30), DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)));
            cachedRules.add(dateFormatRule(Long.MAX_VALUE, DateFormat.getDateInstance(DateFormat.MEDIUM)));
        }

        try {
            Date date = new Date(timestamp);
            long millisDiff = new Date().getTime() - date.getTime();

            for (TimeRule rule : cachedRules) {
                String formattedText = rule.format(date, millisDiff);

                if (formattedText != null) {
                    return formattedText;
                }
            }
        } catch (Exception e) {
            return "";
        }

        return "";
    }

    private static TimeRule minuteRules() {
        List<RangeTimeRule> rules = new ArrayList<>();
        // The label for i minutes is used while the difference is below i minutes; for example 90
        // seconds fails the 1-minute threshold, then matches i = 2 and shows the minutes text with
        // 1.
        rules.add(textRule(TimeUnit.MINUTES.toMillis(1), GlinkSdkHolder.getString(R.string.date_format_just_now)));
        for (int i = 2; i <= 60; i++) {
            rules.add(textRule(TimeUnit.MINUTES.toMillis(i), GlinkSdkHolder.getString(R.string.date_format_mins, i - 1)));
        }
        return compositeRule(rules);
    }

    private static TimeRule hourRules() {
        List<RangeTimeRule> rules = new ArrayList<>();
        // For example, 70 minutes fails the 60-minute bound of the minute rules and then matches i
        // = 2 here, giving the hours text with 1. The first 24 hours are covered in this way.
        for (int i = 2; i <= 24; i++) {
            rules.add(textRule(TimeUnit.HOURS.toMillis(i), GlinkSdkHolder.getString(R.string.date_format_hrs, i - 1)));
        }
        return compositeRule(rules);
    }

    private static RangeTimeRule textRule(long maxMillis, String text) {
        return new RangeTimeRule(maxMillis, text, null);
    }

    private static RangeTimeRule dateFormatRule(long maxMillis, DateFormat dateFormat) {
        return new RangeTimeRule(maxMillis, null, dateFormat);
    }

    private static RangeTimeRule compositeRule(List<RangeTimeRule> rules) {
        return new RangeTimeRule(rules);
    }

    private interface TimeRule {
        String format(Date date, long millisDiff);
    }

    private static class RangeTimeRule implements TimeRule {
        final long threshold;
        final String text;
        final DateFormat format;
        final List<RangeTimeRule> children;

        RangeTimeRule(long threshold, String text, DateFormat format) {
            this.threshold = threshold;
            this.text = text;
            this.format = format;
            this.children = Collections.emptyList();
        }

        RangeTimeRule(List<RangeTimeRule> children) {
            // A composite rule takes the threshold of its last child, so the minute group gives up
            // at 60 minutes and the hour group at 24 hours before any child is tried.
            this.threshold = children.get(children.size() - 1).threshold;
            this.text = null;
            this.format = null;
            this.children = children;
        }

        @Override
        public String format(Date date, long millisDiff) {
            // Thresholds are exclusive upper bounds on the elapsed milliseconds: a difference
            // equal to the threshold falls through to the next rule.
            if (millisDiff >= threshold) {
                return null;
            }

            if (!children.isEmpty()) {
                // The first child that returns text decides the label; if none does, the composite
                // returns null and the outer loop tries the next rule.
                for (RangeTimeRule rule : children) {
                    String formattedText = rule.format(date, millisDiff);
                    if (formattedText != null) {
                        return formattedText;
                    }
                }

                return null;
            }

            if (text != null) {
                return text;
            }

            if (format != null) {
                return format.format(date);
            }

            return null;
        }
    }

    private static class YesterdayFormatter implements TimeRule {
        final DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

        @Override
        public String format(Date date, long millisDiff) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            Calendar yesterdayCalendar = Calendar.getInstance();
            yesterdayCalendar.add(Calendar.DATE, -1);

            // Matches on calendar date alone, so a time three hours ago that fell on yesterday's
            // date is shown as yesterday with its time, because this rule comes before the hour
            // rules.
            if (calendar.get(Calendar.YEAR) == yesterdayCalendar.get(Calendar.YEAR)
                    && calendar.get(Calendar.MONTH) == yesterdayCalendar.get(Calendar.MONTH)
                    && calendar.get(Calendar.DATE) == yesterdayCalendar.get(Calendar.DATE)) {
                return GlinkSdkHolder.getString(R.string.date_format_yesterday) + " " + timeFormat.format(date);
            }

            return null;
        }
    }
}
