/*
 * Rewrites an existing customer_store_credit_transactions row from an entity and matches the row
 * on id. createQuery builds an UPDATE that sets all fourteen columns plus a fifteenth placeholder
 * for the WHERE clause. bind fills the placeholders in that order and maps absent optional text
 * fields to SQL NULL.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.CustomerStoreCreditTransactionEntity

public class CustomerStoreCreditTransactionUpdateAdapter() :
    EntityDeleteOrUpdateAdapter<CustomerStoreCreditTransactionEntity>() {
  protected override fun createQuery(): String =
      "UPDATE `customer_store_credit_transactions` SET `id` = ?,`businessId` = ?,`customerId` = ?,`returnId` = ?,`saleId` = ?,`transactionType` = ?,`amountDeltaMinor` = ?,`balanceAfterMinor` = ?,`referenceNumber` = ?,`note` = ?,`createdByUserId` = ?,`createdAt` = ?,`syncState` = ?,`branchId` = ? WHERE `id` = ?"

  /**
   * The SET list keeps the same fourteen-column order as the insert adapter, so the two binds line
   * up index for index. The one difference is the extra key bound last.
   */
  protected override fun bind(statement: SQLiteStatement, entity: CustomerStoreCreditTransactionEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.businessId)
    statement.bindText(3, entity.customerId)
    // Binding NULL when the value is absent makes an update clear the column. For example, an
    // entity whose saleId is now null sets column 5 to NULL instead of keeping the old link.
    val _tmpReturnId: String? = entity.returnId
    if (_tmpReturnId == null) {
      statement.bindNull(4)
    } else {
      statement.bindText(4, _tmpReturnId)
    }
    val _tmpSaleId: String? = entity.saleId
    if (_tmpSaleId == null) {
      statement.bindNull(5)
    } else {
      statement.bindText(5, _tmpSaleId)
    }
    statement.bindText(6, entity.transactionType)
    // Both amounts are written as 64-bit integers, and this method does not check that the balance
    // follows from the delta.
    statement.bindLong(7, entity.amountDeltaMinor)
    statement.bindLong(8, entity.balanceAfterMinor)
    val _tmpReferenceNumber: String? = entity.referenceNumber
    if (_tmpReferenceNumber == null) {
      statement.bindNull(9)
    } else {
      statement.bindText(9, _tmpReferenceNumber)
    }
    val _tmpNote: String? = entity.note
    if (_tmpNote == null) {
      statement.bindNull(10)
    } else {
      statement.bindText(10, _tmpNote)
    }
    val _tmpCreatedByUserId: String? = entity.createdByUserId
    if (_tmpCreatedByUserId == null) {
      statement.bindNull(11)
    } else {
      statement.bindText(11, _tmpCreatedByUserId)
    }
    statement.bindLong(12, entity.createdAt)
    statement.bindText(13, entity.syncState)
    statement.bindText(14, entity.branchId)
    // Placeholder 15 is the WHERE key and takes the entity's own id. Because placeholder 1 also
    // sets id to that same value, the key stays unchanged. An id with no row updates nothing.
    statement.bindText(15, entity.id)
  }
}
