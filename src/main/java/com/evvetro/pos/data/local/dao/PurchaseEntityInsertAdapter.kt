/*
 * Builds the insert statement for the purchases table and fills it from one PurchaseEntity, for
 * use by the insert adapter base class. createQuery supplies the SQL text with fifteen
 * placeholders, and bind fills them per entity by 1-based index. The column order in the query and
 * the indexes in bind must stay in step, or values are written to the wrong columns.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.PurchaseEntity

internal class PurchaseEntityInsertAdapter() : EntityInsertAdapter<PurchaseEntity>() {
  /**
   * With OR ABORT, a constraint conflict such as a duplicate id makes this insert fail with an
   * error instead of replacing or skipping the existing row.
   */
  protected override fun createQuery(): String =
      "INSERT OR ABORT INTO `purchases` (`id`,`businessId`,`supplierId`,`supplierName`,`purchaseNumber`,`invoiceNumber`,`totalMinor`,`amountPaidMinor`,`paymentMethod`,`note`,`receivedAt`,`createdByUserId`,`createdAt`,`syncState`,`branchId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: PurchaseEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.businessId)
    statement.bindText(3, entity.supplierId)
    statement.bindText(4, entity.supplierName)
    statement.bindText(5, entity.purchaseNumber)
    // invoiceNumber and note are the only nullable fields here; a null is bound as SQL NULL,
    // because bindText takes only a non-null String.
    val _tmpinvoiceNumber: String? = entity.invoiceNumber
    if (_tmpinvoiceNumber == null) {
      statement.bindNull(6)
    } else {
      statement.bindText(6, _tmpinvoiceNumber)
    }
    statement.bindLong(7, entity.totalMinor)
    statement.bindLong(8, entity.amountPaidMinor)
    statement.bindText(9, entity.paymentMethod)
    val _tmpnote: String? = entity.note
    if (_tmpnote == null) {
      statement.bindNull(10)
    } else {
      statement.bindText(10, _tmpnote)
    }
    statement.bindLong(11, entity.receivedAt)
    statement.bindText(12, entity.createdByUserId)
    statement.bindLong(13, entity.createdAt)
    statement.bindText(14, entity.syncState)
    statement.bindText(15, entity.branchId)
  }
}
