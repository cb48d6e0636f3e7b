/*
 * Builds the app's Material 3 theme from a fixed light or dark brand palette, one rounded shape
 * scale, and typography derived from font-family and text-size keys. EvveTroPOSTheme picks the
 * palette from darkTheme, which defaults to the system dark-mode setting, and gets a Typography
 * from evveTroTypography. It then hands all three to MaterialTheme, which wraps the content. The
 * palettes and shapes are top-level values, built once and shared by every call.
 */
package com.evvetro.pos.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Dark palette
private val DarkColorScheme = darkColorScheme(
    primary             = Color(0xFF63E6D2),
    onPrimary           = Color(0xFF003731),
    primaryContainer    = Color(0xFF0D5149),
    onPrimaryContainer  = Color(0xFFD0FFF6),

    secondary           = Color(0xFF77DCD0),
    onSecondary         = Color(0xFF003733),
    secondaryContainer  = Color(0xFF174E49),
    onSecondaryContainer = Color(0xFFD5FFF8),

    tertiary            = Color(0xFF9ADCCD),
    onTertiary          = Color(0xFF123831),
    tertiaryContainer   = Color(0xFF234C44),
    onTertiaryContainer = Color(0xFFDBFFF6),

    background          = BrandSurfaceDark,
    onBackground        = BrandTextDark,
    surface             = BrandSurfaceRaisedDark,
    onSurface           = BrandTextDark,
    surfaceVariant      = BrandSurfaceVariantDark,
    onSurfaceVariant    = Color(0xFFD4E3DF),

    error               = Color(0xFFFFB4AB),
    errorContainer      = Color(0xFF5C1B1B),
    onErrorContainer    = Color(0xFFFFDAD5),

    outline             = Color(0xFF86A39C),
    outlineVariant      = Color(0xFF2D4B46),

    surfaceContainer    = Color(0xFF0D2421),
    surfaceContainerHigh = Color(0xFF14302C),
    surfaceContainerHighest = Color(0xFF193833),
    surfaceContainerLow = Color(0xFF0A1E1C),
)

// Light palette
private val LightColorScheme = lightColorScheme(
    primary             = BrandTeal,
    onPrimary           = Color.White,
    primaryContainer    = BrandTealSoft,
    onPrimaryContainer  = BrandTealDeep,

    secondary           = BrandTealStrong,
    onSecondary         = Color.White,
    secondaryContainer  = BrandTealMist,
    onSecondaryContainer = BrandTealDeep,

    tertiary            = Color(0xFF367C70),
    onTertiary          = Color.White,
    tertiaryContainer   = Color(0xFFDDF4EE),
    onTertiaryContainer = Color(0xFF103D36),

    background          = BrandSurfaceLight,
    onBackground        = BrandNavy,
    surface             = BrandSurfaceRaisedLight,
    onSurface           = BrandInk,
    surfaceVariant      = Color(0xFFE9F3F1),
    onSurfaceVariant    = Color(0xFF536763),

    error               = BrandDanger,
    errorContainer      = Color(0xFFFFE9E6),
    onErrorContainer    = Color(0xFF721D18),

    outline             = Color(0xFF718983),
    outlineVariant      = Color(0xFFCEE0DC),

    surfaceContainer    = Color(0xFFF0F6F5),
    surfaceContainerHigh = Color(0xFFE8F1EF),
    surfaceContainerHighest = Color(0xFFDDEAE7),
    surfaceContainerLow = Color(0xFFF8FBFA),
)

// Shape system
private val PremiumShapes = Shapes(
    extraSmall = RoundedCornerShape(8.dp),
    small      = RoundedCornerShape(12.dp),
    medium     = RoundedCornerShape(18.dp),
    large      = RoundedCornerShape(24.dp),
    extraLarge = RoundedCornerShape(30.dp),
)

/**
 * Tema aplikasi. Tipografi dihitung dari kunci font dan ukuran teks pada setiap pemanggilan.
 */
@Composable
fun EvveTroPOSTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    // Not used; the brand palette is always applied
    dynamicColor: Boolean = false,
    fontFamilyKey: String = PosFontFamilies.SANS,
    textSizeKey: String = PosTextSizes.STANDARD,
    content: @Composable () -> Unit,
) {
    // True selects DarkColorScheme, whose background is BrandSurfaceDark; false selects
    // LightColorScheme, whose background is BrandSurfaceLight.
    val colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme
    // The keys are forwarded exactly as received. Nothing in this function tests them against
    // PosFontFamilies.supported or PosTextSizes.supported, so a caller's string reaches
    // evveTroTypography unchanged.
    val typography = evveTroTypography(fontFamilyKey, textSizeKey)

    // Composables inside content that read MaterialTheme.colorScheme, shapes or typography get
    // these values. PremiumShapes rounds corners from 8.dp at extraSmall through 18.dp at medium
    // to 30.dp at extraLarge.
    MaterialTheme(
        colorScheme = colorScheme,
        shapes = PremiumShapes,
        typography = typography,
        content = content,
    )
}
