/*
 * Holds a user, its permission strings and its branch ids, which default to empty.
 */
package com.evvetro.pos.data.repository

import com.evvetro.pos.data.local.entity.UserEntity

data class UserAccountSnapshot(
    val user: UserEntity,
    val permissions: Set<String>,
    val branchIds: Set<String> = emptySet()
)
