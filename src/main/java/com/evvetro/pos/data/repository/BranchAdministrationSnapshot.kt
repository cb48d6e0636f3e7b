/*
 * Branches, devices and users with trust and cloud-sync flags; policy limits default to 5 branches
 * and 3 devices per branch.
 */
package com.evvetro.pos.data.repository

data class BranchAdministrationSnapshot(
    val branches: List<CloudManagedBranch>,
    val trusted: Boolean,
    val cloudSynchronized: Boolean,
    val message: String = "",
    val devices: List<BranchManagedDevice> = emptyList(),
    val users: List<BranchManagedUser> = emptyList(),
    val policyMaxBranches: Int = 5,
    val policyDevicesPerBranch: Int = 3
)
