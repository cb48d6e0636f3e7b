/*
 * Holds the list of trend points that makes up one dashboard trend.
 */
package com.evvetro.pos.data.repository

data class DashboardTrendSnapshot(
    val points: List<DashboardTrendPoint>,
)
