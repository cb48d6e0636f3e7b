/*
 * Inserts one customer_store_credit_accounts row per entity. createQuery supplies an INSERT with
 * five placeholders, and bind fills them from the entity in the same column order.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.CustomerStoreCreditAccountEntity

public class CustomerStoreCreditAccountInsertAdapter() :
    EntityInsertAdapter<CustomerStoreCreditAccountEntity>() {
  protected override fun createQuery(): String =
      "INSERT INTO `customer_store_credit_accounts` (`customerId`,`businessId`,`currentBalanceMinor`,`updatedAt`,`branchId`) VALUES (?,?,?,?,?)"

  /**
   * Placeholder numbers start at 1 and follow the column list in createQuery. Adding or moving a
   * column means changing both the SQL and this sequence together.
   */
  protected override fun bind(statement: SQLiteStatement, entity: CustomerStoreCreditAccountEntity) {
    statement.bindText(1, entity.customerId)
    statement.bindText(2, entity.businessId)
    statement.bindLong(3, entity.currentBalanceMinor)
    statement.bindLong(4, entity.updatedAt)
    statement.bindText(5, entity.branchId)
  }
}
