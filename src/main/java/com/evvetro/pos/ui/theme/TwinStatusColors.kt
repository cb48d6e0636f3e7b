/*
 * Pairs a container color with its content color as one immutable value.
 */
package com.evvetro.pos.ui.theme

import androidx.compose.ui.graphics.Color

data class TwinStatusColors(
    val container: Color,
    val content: Color,
)
