/*
 * Holds general preferences, defaulting to the Ghanaian cedi and a day-month-year date pattern.
 */
package com.evvetro.pos.data.repository

data class GeneralPreferences(
    val currencyCode: String = "GHS",
    val dateFormat: String = "DD MMM YYYY",
)
