/*
 * Inserts one store credit ledger entry into customer_store_credit_transactions. createQuery
 * returns an INSERT with fourteen placeholders, and bind fills them from the entity in column
 * order. Amounts are bound as 64-bit integers. Five optional text fields (returnId, saleId,
 * referenceNumber, note and createdByUserId) become SQL NULL when they are absent.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.CustomerStoreCreditTransactionEntity

public class CustomerStoreCreditTransactionInsertAdapter() :
    EntityInsertAdapter<CustomerStoreCreditTransactionEntity>() {
  protected override fun createQuery(): String =
      "INSERT INTO `customer_store_credit_transactions` (`id`,`businessId`,`customerId`,`returnId`,`saleId`,`transactionType`,`amountDeltaMinor`,`balanceAfterMinor`,`referenceNumber`,`note`,`createdByUserId`,`createdAt`,`syncState`,`branchId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  /**
   * Each index must match the column's position in createQuery. SQLite does not reject most type
   * mismatches, so a shifted index would quietly store a value in the wrong column.
   */
  protected override fun bind(statement: SQLiteStatement, entity: CustomerStoreCreditTransactionEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.businessId)
    statement.bindText(3, entity.customerId)
    // Each nullable field is read once into a local value, so the null check and the bind use the
    // same value. For example, a null returnId leaves column 4 NULL rather than binding text.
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
    // Both amounts go in as longs, so the stored value is a whole number with no rounding done
    // here.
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
  }
}
