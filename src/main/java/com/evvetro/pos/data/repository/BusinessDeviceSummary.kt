/*
 * Holds one device's id, name, status, and created and last-seen times, all as strings.
 */
package com.evvetro.pos.data.repository

data class BusinessDeviceSummary(
    val deviceId: String,
    val deviceName: String,
    val status: String,
    val createdAt: String,
    val lastSeenAt: String
)
