/*
 * Holds whether one user is allowed a single permission key.
 */
package com.evvetro.pos.data.local.entity

data class UserPermissionEntity(val userId: String, val permissionKey: String, val allowed: Boolean)
