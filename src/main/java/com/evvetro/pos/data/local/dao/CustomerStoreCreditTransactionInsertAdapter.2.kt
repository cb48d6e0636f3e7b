package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.CustomerStoreCreditTransactionEntity

/**
 * Writes one store-credit movement. amountDeltaMinor and balanceAfterMinor are stored as given,
 * and nothing here derives one from the other.
 */
class CustomerStoreCreditTransactionInsertAdapter :
    EntityInsertAdapter<CustomerStoreCreditTransactionEntity>() {
  /**
   * OR ABORT means a repeated id throws rather than overwriting a recorded transaction.
   */
  protected override fun createQuery(): String =
      "INSERT OR ABORT INTO `customer_store_credit_transactions` (`id`,`businessId`,`customerId`,`returnId`,`saleId`,`transactionType`,`amountDeltaMinor`,`balanceAfterMinor`,`referenceNumber`,`note`,`createdByUserId`,`createdAt`,`syncState`,`branchId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(
    statement: SQLiteStatement,
    entity: CustomerStoreCreditTransactionEntity,
  ) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.businessId)
    statement.bindText(3, entity.customerId)
    // returnId and saleId are each optional and are bound as SQL NULL when absent.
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
    // createdByUserId is nullable here, unlike in customer_ledger_entries.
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
