/*
 * Describes one quick-access module card: its text, icon, enabled flag and open action.
 */
package com.evvetro.pos.ui.home

internal data class QuickModule(
    val title: String,
    val description: String,
    val iconRes: Int,
    val enabled: Boolean,
    val onOpen: () -> Unit
)
