/*
 * Overwrites an existing products row with every field of a ProductEntity, matching the row by id.
 * Positions 1 to 28 follow the SET list in order, with the same null and Boolean handling as the
 * insert adapter. Position 29 feeds the WHERE clause.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.ProductEntity

public class ProductUpdateAdapter : EntityDeleteOrUpdateAdapter<ProductEntity>() {
  /**
   * Every column is rewritten, id included. Because id is set to the same value it is matched on,
   * the key itself never changes. If no row has that id, the statement changes zero rows and does
   * not insert one.
   */
  protected override fun createQuery(): String = "UPDATE `products` SET `id` = ?,`businessId` = ?,`sku` = ?,`barcode` = ?,`name` = ?,`categoryName` = ?,`unitName` = ?,`costPriceMinor` = ?,`retailPriceMinor` = ?,`wholesalePriceMinor` = ?,`wholesaleEnabled` = ?,`lowStockThreshold` = ?,`lowStockUsesDefault` = ?,`trackStock` = ?,`isActive` = ?,`createdAt` = ?,`updatedAt` = ?,`syncState` = ?,`expiryAt` = ?,`packQuantity` = ?,`packPriceMinor` = ?,`boxQuantity` = ?,`boxPriceMinor` = ?,`defaultSaleUnit` = ?,`packWholesalePriceMinor` = ?,`boxWholesalePriceMinor` = ?,`packsPerBox` = ?,`unitPricingConfigJson` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: ProductEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.businessId)
    statement.bindText(3, entity.sku)
    val _tmpBarcode: String? = entity.barcode
    // A null barcode writes SQL NULL, which clears any stored barcode rather than keeping the old
    // one.
    if (_tmpBarcode == null) {
      statement.bindNull(4)
    } else {
      statement.bindText(4, _tmpBarcode)
    }
    statement.bindText(5, entity.name)
    val _tmpCategoryName: String? = entity.categoryName
    if (_tmpCategoryName == null) {
      statement.bindNull(6)
    } else {
      statement.bindText(6, _tmpCategoryName)
    }
    statement.bindText(7, entity.unitName)
    statement.bindLong(8, entity.costPriceMinor)
    statement.bindLong(9, entity.retailPriceMinor)
    val _tmpWholesalePriceMinor: Long? = entity.wholesalePriceMinor
    if (_tmpWholesalePriceMinor == null) {
      statement.bindNull(10)
    } else {
      statement.bindLong(10, _tmpWholesalePriceMinor)
    }
    val _tmp: Int = if (entity.wholesaleEnabled) 1 else 0
    statement.bindLong(11, _tmp.toLong())
    statement.bindDouble(12, entity.lowStockThreshold)
    val _tmp_1: Int = if (entity.lowStockUsesDefault) 1 else 0
    statement.bindLong(13, _tmp_1.toLong())
    val _tmp_2: Int = if (entity.trackStock) 1 else 0
    statement.bindLong(14, _tmp_2.toLong())
    // isActive true binds 1 and false binds 0, so the stored flag is always overwritten by the
    // entity's value.
    val _tmp_3: Int = if (entity.isActive) 1 else 0
    statement.bindLong(15, _tmp_3.toLong())
    statement.bindLong(16, entity.createdAt)
    statement.bindLong(17, entity.updatedAt)
    statement.bindText(18, entity.syncState)
    val _tmpExpiryAt: Long? = entity.expiryAt
    if (_tmpExpiryAt == null) {
      statement.bindNull(19)
    } else {
      statement.bindLong(19, _tmpExpiryAt)
    }
    statement.bindDouble(20, entity.packQuantity)
    statement.bindLong(21, entity.packPriceMinor)
    statement.bindDouble(22, entity.boxQuantity)
    statement.bindLong(23, entity.boxPriceMinor)
    statement.bindText(24, entity.defaultSaleUnit)
    statement.bindLong(25, entity.packWholesalePriceMinor)
    statement.bindLong(26, entity.boxWholesalePriceMinor)
    statement.bindDouble(27, entity.packsPerBox)
    statement.bindText(28, entity.unitPricingConfigJson)
    // The same id is bound again to fill the WHERE placeholder. If it were bound to a different
    // value, the update would target another row and copy this product's fields into it.
    statement.bindText(29, entity.id)
  }
}
