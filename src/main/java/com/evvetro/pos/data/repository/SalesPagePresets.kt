/*
 * Names three sales-page layout presets as plain string constants.
 */
package com.evvetro.pos.data.repository

object SalesPagePresets {
    const val COMPACT     = "compact"
    const val COMFORTABLE = "comfortable"
    const val TOUCH       = "touch"
}
