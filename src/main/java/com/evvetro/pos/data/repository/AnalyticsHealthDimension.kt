/*
 * Holds one named score with a text detail for a health snapshot's dimensions.
 */
package com.evvetro.pos.data.repository

data class AnalyticsHealthDimension(
    val name: String,
    val score: Double,
    val detail: String
)
