/*
 * Fixed brand colors as opaque ARGB constants (leading FF alpha): a teal ramp, neutrals for light
 * and dark surfaces, and warning, danger and success accents. Theme.kt's light and dark color
 * schemes read many of them directly.
 */
package com.evvetro.pos.ui.theme

import androidx.compose.ui.graphics.Color

// ── Brand roles ─────────────────────────────────────────────────────────────

// Primary brand ramp
val BrandTeal           = Color(0xFF0B766E)
val BrandTealStrong     = Color(0xFF0A8F83)
val BrandTealBright     = Color(0xFF12B8A6)
val BrandTealDeep       = Color(0xFF064E49)
val BrandTealSoft       = Color(0xFFC9F5EC)
val BrandTealMist       = Color(0xFFE6F7F3)
val BrandMint           = Color(0xFF83E6D3)
val BrandNavy           = Color(0xFF102B2A)

// Neutrals
val BrandInk            = Color(0xFF173A37)
val BrandSurfaceLight   = Color(0xFFF4F9F8)
val BrandSurfaceRaisedLight = Color(0xFFFBFDFC)
/**
 * In DarkColorScheme these three step up in lightness: background, then surface, then
 * surfaceVariant.
 */
val BrandSurfaceDark    = Color(0xFF071816)
val BrandSurfaceRaisedDark = Color(0xFF0C211E)
val BrandSurfaceVariantDark = Color(0xFF112C28)
val BrandTextDark       = Color(0xFFE9F7F4)

// Semantic accents
val BrandWarning        = Color(0xFFB7791F)
/**
 * The light scheme uses this as its error color; the dark scheme sets its own lighter error value.
 */
val BrandDanger         = Color(0xFFC43D34)
val BrandSuccess        = Color(0xFF16856E)

// ── Aliases ─────────────────────────────────────────────────────────────────
val BrandBlue    = BrandTealStrong
/**
 * These aliases resolve to teal values, so editing the teal ramp changes them too.
 */
val BrandBlueLight = BrandTealSoft
val BrandCyan    = BrandTealBright
