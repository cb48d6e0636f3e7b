/*
 * Describes a screen to reopen: a route, defaulting to dashboard, with optional record, filter,
 * time-range, search and panel settings.
 */
package com.evvetro.pos.ui.app

data class AppRestoreTarget(
    val route: String = "dashboard",
    val recordId: String? = null,
    val presetKey: String? = null,
    val sectionKey: String? = null,
    val rangeStartInclusive: Long? = null,
    val rangeEndExclusive: Long? = null,
    val rangeLabel: String? = null,
    val searchText: String? = null,
    val openDevices: Boolean = false,
    val openSubscription: Boolean = false,
)
