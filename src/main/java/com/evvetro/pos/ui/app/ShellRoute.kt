/*
 * Immutable data class bundling a key, title and integer icon value, compared by value.
 */
package com.evvetro.pos.ui.app

data class ShellRoute(
    val key: String,
    val title: String,
    val iconRes: Int,
)
