package com.evvetro.pos.ui.home

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Today as yyyy-MM-dd, the form ReportRanges.custom parses; Locale.US keeps the digits ASCII.
 */
internal fun dashboardTodayIso(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
