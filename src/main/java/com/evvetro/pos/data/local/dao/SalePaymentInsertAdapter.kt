/*
 * Builds the row insert for the sale_payments table from one SalePaymentEntity. createQuery
 * supplies an INSERT with eight positional placeholders, and bind fills them from the entity's
 * fields in the same column order. The base insert adapter prepares the query and then calls bind
 * for each entity it writes, so the column list and the bind indexes must stay in step.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.SalePaymentEntity

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class SalePaymentInsertAdapter : EntityInsertAdapter<SalePaymentEntity>() {
  protected override fun createQuery(): String =
      "INSERT INTO `sale_payments` (`id`,`saleId`,`businessId`,`paymentMethod`,`amountMinor`,`referenceNumber`,`createdAt`,`syncState`) VALUES (?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: SalePaymentEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.saleId)
    statement.bindText(3, entity.businessId)
    statement.bindText(4, entity.paymentMethod)
    statement.bindLong(5, entity.amountMinor)
    // referenceNumber may be null. A null value is bound as SQL NULL in slot 6; otherwise its text
    // is bound.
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
