/*
 * Inserts one PurchaseEntity as a row of the purchases table: createQuery gives the fifteen-column
 * INSERT, and bind fills each placeholder from the entity in column order. Only invoiceNumber and
 * note may be null, and they get NULL when unset. Fields ending in Minor and the timestamps go in
 * as integers, and the rest as text. With no conflict clause, a constraint breach aborts the
 * statement.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.PurchaseEntity

public class PurchaseInsertAdapter : EntityInsertAdapter<PurchaseEntity>() {
  protected override fun createQuery(): String =
      "INSERT INTO `purchases` (`id`,`businessId`,`supplierId`,`supplierName`,`purchaseNumber`,`invoiceNumber`,`totalMinor`,`amountPaidMinor`,`paymentMethod`,`note`,`receivedAt`,`createdByUserId`,`createdAt`,`syncState`,`branchId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: PurchaseEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.businessId)
    statement.bindText(3, entity.supplierId)
    statement.bindText(4, entity.supplierName)
    statement.bindText(5, entity.purchaseNumber)
    val _tmpInvoiceNumber: String? = entity.invoiceNumber
    if (_tmpInvoiceNumber == null) {
      statement.bindNull(6)
    } else {
      statement.bindText(6, _tmpInvoiceNumber)
    }
    // totalMinor and amountPaidMinor are bound independently, and nothing here checks one against
    // the other.
    statement.bindLong(7, entity.totalMinor)
    statement.bindLong(8, entity.amountPaidMinor)
    statement.bindText(9, entity.paymentMethod)
    val _tmpNote: String? = entity.note
    if (_tmpNote == null) {
      statement.bindNull(10)
    } else {
      statement.bindText(10, _tmpNote)
    }
    statement.bindLong(11, entity.receivedAt)
    statement.bindText(12, entity.createdByUserId)
    statement.bindLong(13, entity.createdAt)
    statement.bindText(14, entity.syncState)
    statement.bindText(15, entity.branchId)
  }
}
