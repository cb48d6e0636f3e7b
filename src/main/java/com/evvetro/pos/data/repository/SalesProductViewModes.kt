/*
 * String keys for the two product view modes, plus a set holding both.
 */
package com.evvetro.pos.data.repository

object SalesProductViewModes {
    const val TILES = "TILES"
    const val TABLE = "TABLE"
    val supported = setOf(TILES, TABLE)
}
