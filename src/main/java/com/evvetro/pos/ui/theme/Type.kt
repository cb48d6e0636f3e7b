/*
 * Builds the Material 3 Typography from two string keys: one picks the font family, the other a
 * scale factor. The factor multiplies each style's size and line height but not its letter
 * spacing. The top-level Typography value is the sans family at standard scale.
 */
package com.evvetro.pos.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

val Typography = evveTroTypography(
    fontFamilyKey = "SANS",
    textSizeKey = "STANDARD",
)

/**
 * Any key other than "SERIF" or "MONO", including "SANS", falls back to sans-serif.
 */
private fun fontFor(key: String) = when (key) {
    "SERIF" -> FontFamily.Serif
    "MONO" -> FontFamily.Monospace
    else -> FontFamily.SansSerif
}

/**
 * Any key other than "COMPACT" or "LARGE", such as "STANDARD", gives 1f, leaving the sizes
 * unchanged.
 */
private fun scaleFor(key: String) = when (key) {
    "COMPACT" -> 0.92f
    "LARGE" -> 1.10f
    else -> 1f
}

/**
 * Sizes are scaled and not rounded, so bodyLarge at 16 sp with the LARGE factor of 1.10 becomes
 * 17.6 sp, and its line height of 23 becomes 25.3 sp.
 */
private fun brandTextStyle(
    family: FontFamily,
    scale: Float,
    weight: FontWeight,
    sizeSp: Int,
    lineHeightSp: Int,
    letterSpacingSp: Float = 0f,
) = TextStyle(
    fontFamily = family,
    fontWeight = weight,
    fontSize = (sizeSp * scale).sp,
    lineHeight = (lineHeightSp * scale).sp,
    letterSpacing = letterSpacingSp.sp,
)

@Suppress("DEPRECATION")
fun evveTroTypography(fontFamilyKey: String, textSizeKey: String): Typography {
    val family = fontFor(fontFamilyKey)
    val scale = scaleFor(textSizeKey)
    // Styles not passed here, such as displayLarge and displayMedium, keep the Material defaults
    // and do not use the chosen family or scale.
    return Typography(
        displaySmall = brandTextStyle(family, scale, FontWeight.ExtraBold, 34, 40, -0.5f),
        headlineLarge = brandTextStyle(family, scale, FontWeight.ExtraBold, 30, 36, -0.35f),
        headlineMedium = brandTextStyle(family, scale, FontWeight.Bold, 26, 32, -0.2f),
        headlineSmall = brandTextStyle(family, scale, FontWeight.Bold, 22, 28, -0.1f),
        titleLarge = brandTextStyle(family, scale, FontWeight.Bold, 20, 26),
        titleMedium = brandTextStyle(family, scale, FontWeight.SemiBold, 17, 23),
        titleSmall = brandTextStyle(family, scale, FontWeight.SemiBold, 15, 20),
        bodyLarge = brandTextStyle(family, scale, FontWeight.Normal, 16, 23),
        bodyMedium = brandTextStyle(family, scale, FontWeight.Normal, 14, 20),
        bodySmall = brandTextStyle(family, scale, FontWeight.Normal, 12, 17),
        labelLarge = brandTextStyle(family, scale, FontWeight.SemiBold, 14, 18, 0.1f),
        labelMedium = brandTextStyle(family, scale, FontWeight.SemiBold, 12, 16, 0.15f),
        labelSmall = brandTextStyle(family, scale, FontWeight.SemiBold, 11, 15, 0.25f),
    )
}
