/*
 * Immutable user record that holds a role and a set of branch ids.
 */
package com.evvetro.pos.data.repository

data class BranchManagedUser(
    val userRecordId: String,
    val username: String,
    val role: String,
    val branchIds: Set<String>
)
