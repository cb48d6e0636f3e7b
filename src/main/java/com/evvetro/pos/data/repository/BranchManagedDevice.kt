/*
 * Immutable device record with a status, a primary branch and a set of branch ids.
 */
package com.evvetro.pos.data.repository

data class BranchManagedDevice(
    val deviceId: String,
    val deviceName: String,
    val status: String,
    val primaryBranchId: String,
    val branchIds: Set<String>,
    val lastSeenAt: String = ""
)
