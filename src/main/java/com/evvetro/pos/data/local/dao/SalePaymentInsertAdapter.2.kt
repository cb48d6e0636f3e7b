package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.SalePaymentEntity

/**
 * Writes one row per payment against a sale. This table has no branchId column, unlike sales.
 */
class SalePaymentInsertAdapter : EntityInsertAdapter<SalePaymentEntity>() {
  /**
   * OR ABORT means a repeated payment id throws instead of overwriting.
   */
  protected override fun createQuery(): String =
      "INSERT OR ABORT INTO `sale_payments` (`id`,`saleId`,`businessId`,`paymentMethod`,`amountMinor`,`referenceNumber`,`createdAt`,`syncState`) VALUES (?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: SalePaymentEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.saleId)
    statement.bindText(3, entity.businessId)
    statement.bindText(4, entity.paymentMethod)
    statement.bindLong(5, entity.amountMinor)
    // Payments without a reference number store NULL in that column.
    val _tmpReferenceNumber: String? = entity.referenceNumber
    if (_tmpReferenceNumber == null) {
      statement.bindNull(6)
    } else {
      statement.bindText(6, _tmpReferenceNumber)
    }
    statement.bindLong(7, entity.createdAt)
    statement.bindText(8, entity.syncState)
  }
}
