/*
 * Overwrites the purchases row whose id equals the entity's id with all fifteen of the entity's
 * fields. createQuery holds the UPDATE. bind fills placeholders 1 to 15 in the same order, with
 * the same null handling, as PurchaseInsertAdapter, then binds the id again for the WHERE clause.
 * If no row has that id, SQLite changes nothing and reports zero rows.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.PurchaseEntity

public class PurchaseUpdateAdapter : EntityDeleteOrUpdateAdapter<PurchaseEntity>() {
  protected override fun createQuery(): String =
      "UPDATE `purchases` SET `id` = ?,`businessId` = ?,`supplierId` = ?,`supplierName` = ?,`purchaseNumber` = ?,`invoiceNumber` = ?,`totalMinor` = ?,`amountPaidMinor` = ?,`paymentMethod` = ?,`note` = ?,`receivedAt` = ?,`createdByUserId` = ?,`createdAt` = ?,`syncState` = ?,`branchId` = ? WHERE `id` = ?"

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
    // The sixteenth placeholder is WHERE id = ?. Because SET also writes entity.id, this update
    // never changes the id column.
    statement.bindText(16, entity.id)
  }
}
