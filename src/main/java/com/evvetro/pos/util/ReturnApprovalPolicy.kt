package com.evvetro.pos.util

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit

/**
 * Age of a completed sale in calendar days, never negative.
 *
 * The age uses calendar days in the given zone, never 24-hour elapsed
 * milliseconds.
 */
fun returnSaleAgeDays(
    completedAt: Long,
    now: Long = System.currentTimeMillis(),
    zone: ZoneId = ZoneId.systemDefault()
): Long {
    val saleDay = Instant.ofEpochMilli(completedAt).atZone(zone).toLocalDate()
    val today = Instant.ofEpochMilli(now).atZone(zone).toLocalDate()
    // A sale at 23:50 checked at 00:10 the next day is 1 day old. A sale dated in the future gives
    // 0.
    return ChronoUnit.DAYS.between(saleDay, today).coerceAtLeast(0)
}
