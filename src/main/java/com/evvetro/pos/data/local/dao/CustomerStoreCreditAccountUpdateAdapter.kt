/*
 * Overwrites a customer_store_credit_accounts row with an entity's current values and finds the
 * row by customerId. createQuery gives an UPDATE with six placeholders, and bind fills them from
 * one entity.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.CustomerStoreCreditAccountEntity

public class CustomerStoreCreditAccountUpdateAdapter() :
    EntityDeleteOrUpdateAdapter<CustomerStoreCreditAccountEntity>() {
  protected override fun createQuery(): String =
      "UPDATE `customer_store_credit_accounts` SET `customerId` = ?,`businessId` = ?,`currentBalanceMinor` = ?,`updatedAt` = ?,`branchId` = ? WHERE `customerId` = ?"

  /**
   * Placeholders 1 to 5 are the SET values and placeholder 6 is the WHERE key, so customerId is
   * bound twice. If no row has that customerId, the statement changes zero rows.
   */
  protected override fun bind(statement: SQLiteStatement, entity: CustomerStoreCreditAccountEntity) {
    statement.bindText(1, entity.customerId)
    statement.bindText(2, entity.businessId)
    statement.bindLong(3, entity.currentBalanceMinor)
    statement.bindLong(4, entity.updatedAt)
    statement.bindText(5, entity.branchId)
    statement.bindText(6, entity.customerId)
  }
}
