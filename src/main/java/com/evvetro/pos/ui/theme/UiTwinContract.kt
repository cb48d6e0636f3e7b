/*
 * Maps a window width in dp to a window class and then to a fixed set of layout metrics. metrics
 * calls windowClass, so both use the same breakpoints.
 */
package com.evvetro.pos.ui.theme

import androidx.compose.ui.unit.dp

object UiTwinContract {
    const val PHONE_MAX_DP = 599
    const val TABLET_MAX_DP = 1023
    const val COMPACT_PAGER_MAX_DP = 760
    const val MIN_TOUCH_TARGET_DP = 48
    const val CRITICAL_TEXT_MAX_LINES = 2

    /**
     * Both bounds are inclusive: 599 gives PHONE, 600 and 1023 give TABLET, and 1024 gives
     * DESKTOP_LIKE. Zero or negative widths give PHONE.
     */
    fun windowClass(widthDp: Int): TwinWindowClass = when {
        widthDp <= PHONE_MAX_DP -> TwinWindowClass.PHONE
        widthDp <= TABLET_MAX_DP -> TwinWindowClass.TABLET
        else -> TwinWindowClass.DESKTOP_LIKE
    }

    /**
     * Padding, gaps and dialog sizes grow with the class. minTouchTarget stays 48.dp in every
     * class, matching MIN_TOUCH_TARGET_DP.
     */
    fun metrics(widthDp: Int): TwinLayoutMetrics = when (windowClass(widthDp)) {
        TwinWindowClass.PHONE -> TwinLayoutMetrics(
            horizontalPadding = 16.dp,
            compactGap = 14.dp,
            panelPadding = 16.dp,
            cardPadding = 20.dp,
            minTouchTarget = 48.dp,
            dialogWidth = 148.dp,
            dialogMaxWidth = 720.dp,
        )
        TwinWindowClass.TABLET -> TwinLayoutMetrics(
            horizontalPadding = 22.dp,
            compactGap = 18.dp,
            panelPadding = 18.dp,
            cardPadding = 22.dp,
            minTouchTarget = 48.dp,
            dialogWidth = 190.dp,
            dialogMaxWidth = 1100.dp,
        )
        TwinWindowClass.DESKTOP_LIKE -> TwinLayoutMetrics(
            horizontalPadding = 28.dp,
            compactGap = 20.dp,
            panelPadding = 20.dp,
            cardPadding = 24.dp,
            minTouchTarget = 48.dp,
            dialogWidth = 220.dp,
            dialogMaxWidth = 1440.dp,
        )
    }
}
