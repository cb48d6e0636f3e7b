/*
 * Maps each audit date preset to a millisecond window that includes its start and excludes its
 * end, in the default time zone. Except for ALL_TIME, the start is local midnight moved back to
 * the first day of the period. The end is always the next local midnight, so today is fully
 * covered.
 */
package com.evvetro.pos.data.repository

import java.util.Calendar

enum class AuditDatePreset(val label: String) {
    TODAY("Today"),
    THIS_WEEK("Week"),
    THIS_MONTH("Month"),
    THIS_YEAR("Year"),
    CUSTOM("Custom"),
    ALL_TIME("All");

    fun range(now: Long = System.currentTimeMillis()): Pair<Long, Long> {
        // Skips the calendar work and covers every timestamp.
        if (this == ALL_TIME) return 0L to Long.MAX_VALUE
        val calendar = Calendar.getInstance().apply {
            timeInMillis = now
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        when (this) {
            THIS_WEEK -> {
                // The week start is set first, so on a Sunday the window moves back to the
                // previous Monday.
                calendar.firstDayOfWeek = Calendar.MONDAY
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
            }
            THIS_MONTH -> calendar.set(Calendar.DAY_OF_MONTH, 1)
            THIS_YEAR -> {
                calendar.set(Calendar.MONTH, Calendar.JANUARY)
                calendar.set(Calendar.DAY_OF_MONTH, 1)
            }
            TODAY -> Unit
            // CUSTOM has no bounds of its own here, so it yields today's window.
            CUSTOM -> Unit
            ALL_TIME -> Unit
        }
        val startTime = calendar.timeInMillis

        // End is exclusive: the start of the day after today
        val nextCalendar = Calendar.getInstance().apply {
            timeInMillis = now
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            // Rolls over month and year ends, so Dec 31 leads to Jan 1.
            add(Calendar.DAY_OF_MONTH, 1)
        }
        val endTime = nextCalendar.timeInMillis
        return startTime to endTime
    }
}
