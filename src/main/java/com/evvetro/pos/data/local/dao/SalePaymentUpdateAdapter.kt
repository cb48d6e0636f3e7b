/*
 * Writes a changed SalePaymentEntity back to sale_payments, matching the row by id. bind fills the
 * eight SET placeholders in column order and then fills the ninth placeholder, which belongs to
 * the WHERE clause. The base delete-or-update adapter prepares this UPDATE and calls bind for each
 * entity passed to it.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.SalePaymentEntity

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class SalePaymentUpdateAdapter : EntityDeleteOrUpdateAdapter<SalePaymentEntity>() {
  protected override fun createQuery(): String =
      "UPDATE `sale_payments` SET `id` = ?,`saleId` = ?,`businessId` = ?,`paymentMethod` = ?,`amountMinor` = ?,`referenceNumber` = ?,`createdAt` = ?,`syncState` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: SalePaymentEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.saleId)
    statement.bindText(3, entity.businessId)
    statement.bindText(4, entity.paymentMethod)
    statement.bindLong(5, entity.amountMinor)
    // As on insert, a null referenceNumber becomes SQL NULL in slot 6 instead of text.
    val _tmpReferenceNumber: String? = entity.referenceNumber
    if (_tmpReferenceNumber == null) {
      statement.bindNull(6)
    } else {
      statement.bindText(6, _tmpReferenceNumber)
    }
    statement.bindLong(7, entity.createdAt)
    statement.bindText(8, entity.syncState)
    // The id is bound a second time, for the WHERE match. The row is found by its id and that id
    // is rewritten to itself; an id that matches no row updates nothing.
    statement.bindText(9, entity.id)
  }
}
