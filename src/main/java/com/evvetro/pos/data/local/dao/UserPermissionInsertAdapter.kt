/*
 * Inserts one UserPermissionEntity into user_permissions as three values: userId, permissionKey
 * and the allowed flag. The base insert adapter prepares the query and calls bind for each entity.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.UserPermissionEntity

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class UserPermissionInsertAdapter : EntityInsertAdapter<UserPermissionEntity>() {
  protected override fun createQuery(): String =
      "INSERT INTO `user_permissions` (`userId`,`permissionKey`,`allowed`) VALUES (?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: UserPermissionEntity) {
    statement.bindText(1, entity.userId)
    statement.bindText(2, entity.permissionKey)
    // allowed is a Boolean and is stored as an integer: true binds 1 and false binds 0.
    val _tmp: Int = if (entity.allowed) 1 else 0
    statement.bindLong(3, _tmp.toLong())
  }
}
