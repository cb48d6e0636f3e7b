/*
 * Updates the allowed flag of one user_permissions row, found by userId and permissionKey. A pair
 * with no matching row changes nothing.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.UserPermissionEntity

public class UserPermissionUpdateAdapter : EntityDeleteOrUpdateAdapter<UserPermissionEntity>() {
  protected override fun createQuery(): String = "UPDATE `user_permissions` SET `userId` = ?,`permissionKey` = ?,`allowed` = ? WHERE `userId` = ? AND `permissionKey` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: UserPermissionEntity) {
    statement.bindText(1, entity.userId)
    statement.bindText(2, entity.permissionKey)
    // allowed is stored as 1 for true and 0 for false.
    val _tmp: Int = if (entity.allowed) 1 else 0
    statement.bindLong(3, _tmp.toLong())
    // The key pair is bound again at positions 4 and 5 for the WHERE clause.
    statement.bindText(4, entity.userId)
    statement.bindText(5, entity.permissionKey)
  }
}
