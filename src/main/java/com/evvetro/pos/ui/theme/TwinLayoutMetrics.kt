package com.evvetro.pos.ui.theme

import androidx.compose.ui.unit.Dp

/**
 * Every dimension is required. There are no default values to fall back on.
 */
data class TwinLayoutMetrics(
    val pagePadding: Dp,
    val sectionGap: Dp,
    val cardPadding: Dp,
    val cardRadius: Dp,
    val controlMinHeight: Dp,
    val kpiMinWidth: Dp,
    val maxContentWidth: Dp,
)
