/*
 * Holds a business's contact details, status and device list, keeping the current device as a
 * separate id.
 */
package com.evvetro.pos.data.cloud

data class CloudBusinessAdministration(
    val businessId: String,
    val businessName: String,
    val ownerName: String,
    val phone: String,
    val email: String,
    val status: String,
    val currentDeviceId: String,
    val devices: List<CloudBusinessDevice>,
)
