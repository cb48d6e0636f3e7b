package com.evvetro.pos.ui.components

import androidx.annotation.DrawableRes

/**
 * Stable value plus human presentation.
 */
data class WtComboOption(
    val value: String,
    val label: String,
    val supportingText: String? = null,
    @DrawableRes val iconRes: Int? = null,
)
