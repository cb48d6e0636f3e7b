package com.evvetro.pos.data.local.dao

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.ProductEntity

/**
 * Updates the `products` row matched by id. UPDATE OR ABORT makes a constraint violation fail the
 * statement instead of resolving it.
 */
internal class ProductUpdateAdapter() : EntityDeleteOrUpdateAdapter<ProductEntity>() {
  /**
   * The SET list also assigns `id`. Binding index 1 and index 29 from the same entity.id keeps the
   * key unchanged.
   */
  protected override fun createQuery(): String =
      "UPDATE OR ABORT `products` SET `id` = ?,`businessId` = ?,`sku` = ?,`barcode` = ?,`name` = ?,`categoryName` = ?,`unitName` = ?,`costPriceMinor` = ?,`retailPriceMinor` = ?,`wholesalePriceMinor` = ?,`wholesaleEnabled` = ?,`lowStockThreshold` = ?,`lowStockUsesDefault` = ?,`trackStock` = ?,`isActive` = ?,`createdAt` = ?,`updatedAt` = ?,`syncState` = ?,`expiryAt` = ?,`packQuantity` = ?,`packPriceMinor` = ?,`boxQuantity` = ?,`boxPriceMinor` = ?,`defaultSaleUnit` = ?,`packWholesalePriceMinor` = ?,`boxWholesalePriceMinor` = ?,`packsPerBox` = ?,`unitPricingConfigJson` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: ProductEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.businessId)
    statement.bindText(3, entity.sku)
    val _tmpbarcode: String? = entity.barcode
    if (_tmpbarcode == null) {
      statement.bindNull(4)
    } else {
      statement.bindText(4, _tmpbarcode)
    }
    statement.bindText(5, entity.name)
    val _tmpcategoryName: String? = entity.categoryName
    if (_tmpcategoryName == null) {
      statement.bindNull(6)
    } else {
      statement.bindText(6, _tmpcategoryName)
    }
    statement.bindText(7, entity.unitName)
    statement.bindLong(8, entity.costPriceMinor)
    statement.bindLong(9, entity.retailPriceMinor)
    val _tmpwholesalePriceMinor: Long? = entity.wholesalePriceMinor
    if (_tmpwholesalePriceMinor == null) {
      statement.bindNull(10)
    } else {
      statement.bindLong(10, _tmpwholesalePriceMinor)
    }
    // Booleans are stored as integers 1 and 0, which matches the non-zero check used when products
    // are read back.
    val _tmp: Int = if (entity.wholesaleEnabled) 1 else 0
    statement.bindLong(11, _tmp.toLong())
    statement.bindDouble(12, entity.lowStockThreshold)
    val _tmp_1: Int = if (entity.lowStockUsesDefault) 1 else 0
    statement.bindLong(13, _tmp_1.toLong())
    val _tmp_2: Int = if (entity.trackStock) 1 else 0
    statement.bindLong(14, _tmp_2.toLong())
    val _tmp_3: Int = if (entity.isActive) 1 else 0
    statement.bindLong(15, _tmp_3.toLong())
    statement.bindLong(16, entity.createdAt)
    statement.bindLong(17, entity.updatedAt)
    statement.bindText(18, entity.syncState)
    val _tmpexpiryAt: Long? = entity.expiryAt
    if (_tmpexpiryAt == null) {
      statement.bindNull(19)
    } else {
      statement.bindLong(19, _tmpexpiryAt)
    }
    // Pack and box quantities are doubles while their prices stay in whole minor units. No
    // relation between pack, box and packsPerBox is enforced here.
    statement.bindDouble(20, entity.packQuantity)
    statement.bindLong(21, entity.packPriceMinor)
    statement.bindDouble(22, entity.boxQuantity)
    statement.bindLong(23, entity.boxPriceMinor)
    statement.bindText(24, entity.defaultSaleUnit)
    statement.bindLong(25, entity.packWholesalePriceMinor)
    statement.bindLong(26, entity.boxWholesalePriceMinor)
    statement.bindDouble(27, entity.packsPerBox)
    statement.bindText(28, entity.unitPricingConfigJson)
    // The WHERE placeholder comes last. If no row has this id, the update changes nothing and
    // inserts nothing.
    statement.bindText(29, entity.id)
  }
}
