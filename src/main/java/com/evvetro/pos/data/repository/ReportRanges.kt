/*
 * Builds ReportRange windows in the device's default time zone, either from a timestamp or from
 * two typed dates. Every preset except yesterday ends at the start of the day after now, so it
 * covers all of today. Its start moves back to a day, week, month or year boundary. Yesterday
 * instead ends at the start of today. custom parses its text strictly and returns
 * ReportRangeResult rather than throwing. All day arithmetic goes through the private Calendar
 * helpers startOfDay and plusDays.
 */
package com.evvetro.pos.data.repository

import com.evvetro.pos.util.BusinessFormatting
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object ReportRanges {
    fun today(now: Long = System.currentTimeMillis()): ReportRange {
        val start = startOfDay(now)
        return ReportRange(start, plusDays(start, 1), "Today")
    }

    fun yesterday(now: Long = System.currentTimeMillis()): ReportRange {
        val todayStart = startOfDay(now)
        return ReportRange(plusDays(todayStart, -1), todayStart, "Yesterday")
    }

    // Weeks start on Monday.
    fun thisWeek(now: Long = System.currentTimeMillis()): ReportRange {
        val calendar = Calendar.getInstance().apply {
            timeInMillis = now
            firstDayOfWeek = Calendar.MONDAY
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // Steps back one day at a time until Monday, at most six steps. On a Monday the loop never
        // runs, so the week starts at today's midnight.
        while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, -1)
        }
        return ReportRange(calendar.timeInMillis, plusDays(startOfDay(now), 1), "Week")
    }

    fun thisMonth(now: Long = System.currentTimeMillis()): ReportRange {
        val start = Calendar.getInstance().apply {
            timeInMillis = now
            set(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        return ReportRange(start, plusDays(startOfDay(now), 1), "Month")
    }

    fun thisYear(now: Long = System.currentTimeMillis()): ReportRange {
        val start = Calendar.getInstance().apply {
            timeInMillis = now
            set(Calendar.MONTH, Calendar.JANUARY)
            set(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        return ReportRange(start, plusDays(startOfDay(now), 1), "Year")
    }

    fun last30Days(now: Long = System.currentTimeMillis()): ReportRange {
        val todayStart = startOfDay(now)
        // Today plus the 29 days before it make 30 whole days. For example, now on June 30 gives
        // June 1 00:00 up to July 1 00:00.
        return ReportRange(plusDays(todayStart, -29), plusDays(todayStart, 1), "30 days")
    }

    fun custom(startDate: String, endDate: String): ReportRangeResult {
        // Non-lenient parsing rejects out-of-range fields such as month 13 or February 30 with a
        // ParseException instead of rolling them over.
        val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { isLenient = false }
        return try {
            val start = formatter.parse(startDate.trim())?.time
                ?: return ReportRangeResult.Error("Enter a valid start date as YYYY-MM-DD.")
            val end = formatter.parse(endDate.trim())?.time
                ?: return ReportRangeResult.Error("Enter a valid end date as YYYY-MM-DD.")
            // Equal dates pass and give one full day. Start 2026-08-01 and end 2026-08-03 yield
            // Aug 1 00:00 up to Aug 4 00:00.
            if (end < start) return ReportRangeResult.Error("End date cannot be before the start date.")
            ReportRangeResult.Success(
                ReportRange(
                    startInclusive = startOfDay(start),
                    endExclusive = plusDays(startOfDay(end), 1),
                    label = "${formatShortDate(start)} – ${formatShortDate(end)}"
                )
            )
        } catch (_: ParseException) {
            ReportRangeResult.Error("Dates must use YYYY-MM-DD, for example 2026-08-19.")
        }
    }

    private fun startOfDay(timestamp: Long): Long = Calendar.getInstance().apply {
        timeInMillis = timestamp
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    private fun plusDays(timestamp: Long, days: Int): Long = Calendar.getInstance().apply {
        timeInMillis = timestamp
        // Adding calendar days, rather than a fixed count of milliseconds, keeps results on local
        // midnight across daylight-saving changes.
        add(Calendar.DAY_OF_MONTH, days)
    }.timeInMillis

    private fun formatShortDate(timestamp: Long): String =
        BusinessFormatting.formatDate(timestamp)
}
