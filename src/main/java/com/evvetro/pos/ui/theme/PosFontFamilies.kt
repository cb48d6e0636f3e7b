/*
 * String keys for choosing the theme font family; supported collects all three.
 */
package com.evvetro.pos.ui.theme

object PosFontFamilies {
    const val SANS = "SANS"
    const val SERIF = "SERIF"
    const val MONO = "MONO"

    val supported = setOf(SANS, SERIF, MONO)
}
