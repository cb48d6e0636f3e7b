/*
 * Groups a business's identity and contact details, one branch, the current device id, its device
 * list, and plan and license fields; everything except the device list is a plain string.
 */
package com.evvetro.pos.data.repository

data class BusinessAdministrationSnapshot(
    val cloudBusinessId: String,
    val businessName: String,
    val ownerName: String,
    val phone: String,
    val email: String,
    val businessStatus: String,
    val branchId: String,
    val branchName: String,
    val currentDeviceId: String,
    val devices: List<BusinessDeviceSummary>,
    val plan: String,
    val licenseStatus: String,
    val licenseExpiresAt: String,
    val licenseVerifiedAt: String,
    val licensedBusinessStatus: String,
    val licensedDeviceStatus: String
)
