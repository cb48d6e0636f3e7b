/*
 * Records one user's assignment to one branch, with optional assigner and timestamps.
 */
package com.evvetro.pos.data.local.entity

data class UserBranchAssignmentEntity(
    val userId: String,
    val branchId: String,
    val assignedByUserId: String? = null,
    val assignedAt: Long,
    val updatedAt: Long,
)
