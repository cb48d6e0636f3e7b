/*
 * String keys for choosing the theme text size; supported collects all three.
 */
package com.evvetro.pos.ui.theme

object PosTextSizes {
    const val COMPACT = "COMPACT"
    const val STANDARD = "STANDARD"
    const val LARGE = "LARGE"

    val supported = setOf(COMPACT, STANDARD, LARGE)
}
