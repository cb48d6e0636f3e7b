/*
 * Holds one dashboard card's display text, icon resource and click action.
 */
package com.evvetro.pos.ui.home

internal data class DashboardMetric(
    val key: String,
    val title: String,
    val value: String,
    val note: String,
    val iconRes: Int,
    val onClick: () -> Unit
)
