/*
 * Carries branch visibility, operational branch ids and the active branch, plus a view scope that
 * defaults to "branch" with no branches.
 */
package com.evvetro.pos.data.repository

import com.evvetro.pos.data.local.entity.BranchEntity

data class BranchAccessContext(
    val businessWideVisibility: Boolean,
    val visibleBranchIds: Set<String>,
    val operationalBranchIds: Set<String>,
    val activeBranchId: String,
    val viewScope: String = "branch",
    val viewBranchId: String = "",
    val branches: List<BranchEntity> = emptyList()
)
