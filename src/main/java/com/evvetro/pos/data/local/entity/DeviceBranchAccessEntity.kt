/*
 * Links a device to one business branch; isPrimary defaults to false.
 */
package com.evvetro.pos.data.local.entity

data class DeviceBranchAccessEntity(
    val deviceId: String,
    val businessId: String,
    val branchId: String,
    val isPrimary: Boolean = false,
    val assignedAt: Long,
    val updatedAt: Long
)
