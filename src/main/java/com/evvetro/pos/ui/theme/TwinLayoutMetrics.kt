/*
 * Groups seven Dp measurements into one immutable value with equality and copy.
 */
package com.evvetro.pos.ui.theme

import androidx.compose.ui.unit.Dp

data class TwinLayoutMetrics(
    val horizontalPadding: Dp,
    val compactGap: Dp,
    val panelPadding: Dp,
    val cardPadding: Dp,
    val minTouchTarget: Dp,
    val dialogWidth: Dp,
    val dialogMaxWidth: Dp,
)
