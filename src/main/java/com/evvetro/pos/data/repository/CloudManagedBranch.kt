/*
 * Branch summary whose counts default to zero, device cap to three, and deactivation permission to
 * false.
 */
package com.evvetro.pos.data.repository

data class CloudManagedBranch(
    val id: String,
    val name: String,
    val status: String,
    val isDefault: Boolean,
    val maxDevices: Int = 3,
    val activeDevices: Int = 0,
    val historyRecords: Int = 0,
    val assignedUsers: Int = 0,
    val orphanedUsers: Int = 0,
    val canDeactivate: Boolean = false
)
