/*
 * Supplies container and content color pairs for the success, warning, info and error states.
 * Success, info and error come from the current MaterialTheme color scheme, so they follow the
 * active theme. Warning uses fixed colors chosen by how bright the background is.
 */
@file:JvmName("UiTwinContractKt")

package com.evvetro.pos.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance

@Composable
fun twinSuccessColors(): TwinStatusColors = TwinStatusColors(
    MaterialTheme.colorScheme.primaryContainer,
    MaterialTheme.colorScheme.onPrimaryContainer,
)

@Composable
fun twinWarningColors(): TwinStatusColors {
    // A background luminance below 0.5 counts as a dark theme, which gets a deep container with
    // light text. Otherwise the code uses a pale container with dark text.
    val dark = MaterialTheme.colorScheme.background.luminance() < 0.5f
    return TwinStatusColors(
        container = if (dark) Color(0xFF5A4215) else Color(0xFFFFF0C7),
        content = if (dark) Color(0xFFFFD98A) else Color(0xFF654600),
    )
}

@Composable
fun twinInfoColors(): TwinStatusColors = TwinStatusColors(
    MaterialTheme.colorScheme.secondaryContainer,
    MaterialTheme.colorScheme.onSecondaryContainer,
)

@Composable
fun twinErrorColors(): TwinStatusColors = TwinStatusColors(
    MaterialTheme.colorScheme.errorContainer,
    MaterialTheme.colorScheme.onErrorContainer,
)
