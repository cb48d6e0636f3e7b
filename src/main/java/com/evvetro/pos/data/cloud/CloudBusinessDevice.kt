/*
 * Describes one device of a business, with its status and string timestamps.
 */
package com.evvetro.pos.data.cloud

data class CloudBusinessDevice(
    val deviceId: String,
    val deviceName: String,
    val status: String,
    val createdAt: String,
    val lastSeenAt: String,
)
