/*
 * Keeps one row per business, keyed by businessId, holding its active branch and view scope.
 */
package com.evvetro.pos.data.local.entity

import androidx.room.Entity

@Entity(
    tableName = "branch_contexts",
    primaryKeys = ["businessId"],
)
data class BranchContextEntity(val businessId: String, val activeBranchId: String, val updatedAt: Long, val viewScope: String = "branch", val viewBranchId: String? = null)
