package com.evvetro.pos.ui.theme

import androidx.compose.ui.graphics.Color

// ── Brand roles ─────────────────────────────────────────────────────────────

// Primary brand ramp
val BrandTeal           = Color(0xFF0B766Eu)
/**
 * The dark scheme in Theme.kt does not reuse this ramp. It defines its own lighter teal literals.
 */
val BrandTealStrong     = Color(0xFF0A8F83u)
val BrandTealBright     = Color(0xFF12B8A6u)
val BrandTealDeep       = Color(0xFF064E49u)
val BrandTealSoft       = Color(0xFFC9F5ECu)
val BrandTealMist       = Color(0xFFE6F7F3u)
val BrandMint           = Color(0xFF83E6D3u)
val BrandNavy           = Color(0xFF102B2Au)

// Neutrals
val BrandInk            = Color(0xFF173A37u)
val BrandSurfaceLight   = Color(0xFFF4F9F8u)
val BrandSurfaceRaisedLight = Color(0xFFFBFDFCu)
val BrandSurfaceDark    = Color(0xFF071816u)
val BrandSurfaceRaisedDark = Color(0xFF0C211Eu)
val BrandSurfaceVariantDark = Color(0xFF112C28u)
val BrandTextDark       = Color(0xFFE9F7F4u)

// Semantic accents
val BrandWarning        = Color(0xFFB7791Fu)
val BrandDanger         = Color(0xFFC43D34u)
val BrandSuccess        = Color(0xFF16856Eu)

// ── Aliases ─────────────────────────────────────────────────────────────────
val BrandBlue    = BrandTealStrong
val BrandBlueLight = BrandTealSoft
val BrandCyan    = BrandTealBright
