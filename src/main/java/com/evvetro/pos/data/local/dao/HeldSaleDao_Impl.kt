package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.room3.RoomDatabase
import androidx.room3.util.getColumnIndexOrThrow
import androidx.room3.util.getTotalChangedRows
import androidx.room3.util.performInTransactionSuspending
import androidx.room3.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.HeldSaleEntity
import com.evvetro.pos.data.local.entity.HeldSaleItemEntity

import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room3.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class HeldSaleDao_Impl(
  __db: RoomDatabase,
) : HeldSaleDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfHeldSaleEntity: EntityInsertAdapter<HeldSaleEntity>

  private val __insertAdapterOfHeldSaleItemEntity: EntityInsertAdapter<HeldSaleItemEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfHeldSaleEntity = object : EntityInsertAdapter<HeldSaleEntity>() {
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `held_sales` (`id`,`businessId`,`holdNumber`,`cashierUserId`,`customerId`,`paymentMethod`,`discountMode`,`discountValueText`,`subtotalMinor`,`discountMinor`,`taxMinor`,`totalMinor`,`note`,`status`,`heldAt`,`expiresAt`,`resumedAt`,`branchId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: HeldSaleEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.businessId)
        statement.bindText(3, entity.holdNumber)
        statement.bindText(4, entity.cashierUserId)
        val _tmpCustomerId: String? = entity.customerId
        if (_tmpCustomerId == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpCustomerId)
        }
        statement.bindText(6, entity.paymentMethod)
        statement.bindText(7, entity.discountMode)
        statement.bindText(8, entity.discountValueText)
        statement.bindLong(9, entity.subtotalMinor)
        statement.bindLong(10, entity.discountMinor)
        statement.bindLong(11, entity.taxMinor)
        statement.bindLong(12, entity.totalMinor)
        val _tmpNote: String? = entity.note
        if (_tmpNote == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpNote)
        }
        statement.bindText(14, entity.status)
        statement.bindLong(15, entity.heldAt)
        statement.bindLong(16, entity.expiresAt)
        val _tmpResumedAt: Long? = entity.resumedAt
        if (_tmpResumedAt == null) {
          statement.bindNull(17)
        } else {
          statement.bindLong(17, _tmpResumedAt)
        }
        statement.bindText(18, entity.branchId)
      }
    }
    this.__insertAdapterOfHeldSaleItemEntity = object : EntityInsertAdapter<HeldSaleItemEntity>() {
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `held_sale_items` (`id`,`heldSaleId`,`businessId`,`productId`,`productName`,`sku`,`quantity`,`saleUnit`,`priceTier`,`unitMultiplier`,`unitTotalPriceMinor`,`lineTotalMinor`,`createdAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: HeldSaleItemEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.heldSaleId)
        statement.bindText(3, entity.businessId)
        statement.bindText(4, entity.productId)
        statement.bindText(5, entity.productName)
        statement.bindText(6, entity.sku)
        statement.bindDouble(7, entity.quantity)
        statement.bindText(8, entity.saleUnit)
        statement.bindText(9, entity.priceTier)
        statement.bindDouble(10, entity.unitMultiplier)
        statement.bindLong(11, entity.unitTotalPriceMinor)
        statement.bindLong(12, entity.lineTotalMinor)
        statement.bindLong(13, entity.createdAt)
      }
    }
  }

  public override suspend fun insertHeldSale(sale: HeldSaleEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfHeldSaleEntity.insert(_connection, sale)
  }

  public override suspend fun insertHeldSaleItems(items: List<HeldSaleItemEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfHeldSaleItemEntity.insert(_connection, items)
  }

  public override suspend fun insertBundle(sale: HeldSaleEntity, items: List<HeldSaleItemEntity>) {
    performInTransactionSuspending(__db) { super@HeldSaleDao_Impl.insertBundle(sale,
        items) }
  }

  public override suspend fun listActive(businessId: String, cashierUserId: String): List<HeldSaleEntity> {
    val _sql: String = """
        |
        |        SELECT * FROM held_sales
        |        WHERE businessId=? AND cashierUserId=? AND status='HELD'
        |        ORDER BY heldAt DESC
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindText(_argIndex, cashierUserId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfHoldNumber: Int = getColumnIndexOrThrow(_stmt, "holdNumber")
        val _columnIndexOfCashierUserId: Int = getColumnIndexOrThrow(_stmt, "cashierUserId")
        val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customerId")
        val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
        val _columnIndexOfDiscountMode: Int = getColumnIndexOrThrow(_stmt, "discountMode")
        val _columnIndexOfDiscountValueText: Int = getColumnIndexOrThrow(_stmt, "discountValueText")
        val _columnIndexOfSubtotalMinor: Int = getColumnIndexOrThrow(_stmt, "subtotalMinor")
        val _columnIndexOfDiscountMinor: Int = getColumnIndexOrThrow(_stmt, "discountMinor")
        val _columnIndexOfTaxMinor: Int = getColumnIndexOrThrow(_stmt, "taxMinor")
        val _columnIndexOfTotalMinor: Int = getColumnIndexOrThrow(_stmt, "totalMinor")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfHeldAt: Int = getColumnIndexOrThrow(_stmt, "heldAt")
        val _columnIndexOfExpiresAt: Int = getColumnIndexOrThrow(_stmt, "expiresAt")
        val _columnIndexOfResumedAt: Int = getColumnIndexOrThrow(_stmt, "resumedAt")
        val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
        val _result: MutableList<HeldSaleEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: HeldSaleEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
          val _tmpHoldNumber: String
          _tmpHoldNumber = _stmt.getText(_columnIndexOfHoldNumber)
          val _tmpCashierUserId: String
          _tmpCashierUserId = _stmt.getText(_columnIndexOfCashierUserId)
          val _tmpCustomerId: String?
          if (_stmt.isNull(_columnIndexOfCustomerId)) {
            _tmpCustomerId = null
          } else {
            _tmpCustomerId = _stmt.getText(_columnIndexOfCustomerId)
          }
          val _tmpPaymentMethod: String
          _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          val _tmpDiscountMode: String
          _tmpDiscountMode = _stmt.getText(_columnIndexOfDiscountMode)
          val _tmpDiscountValueText: String
          _tmpDiscountValueText = _stmt.getText(_columnIndexOfDiscountValueText)
          val _tmpSubtotalMinor: Long
          _tmpSubtotalMinor = _stmt.getLong(_columnIndexOfSubtotalMinor)
          val _tmpDiscountMinor: Long
          _tmpDiscountMinor = _stmt.getLong(_columnIndexOfDiscountMinor)
          val _tmpTaxMinor: Long
          _tmpTaxMinor = _stmt.getLong(_columnIndexOfTaxMinor)
          val _tmpTotalMinor: Long
          _tmpTotalMinor = _stmt.getLong(_columnIndexOfTotalMinor)
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpHeldAt: Long
          _tmpHeldAt = _stmt.getLong(_columnIndexOfHeldAt)
          val _tmpExpiresAt: Long
          _tmpExpiresAt = _stmt.getLong(_columnIndexOfExpiresAt)
          val _tmpResumedAt: Long?
          if (_stmt.isNull(_columnIndexOfResumedAt)) {
            _tmpResumedAt = null
          } else {
            _tmpResumedAt = _stmt.getLong(_columnIndexOfResumedAt)
          }
          val _tmpBranchId: String
          _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
          _item = HeldSaleEntity(_tmpId,_tmpBusinessId,_tmpHoldNumber,_tmpCashierUserId,_tmpCustomerId,_tmpPaymentMethod,_tmpDiscountMode,_tmpDiscountValueText,_tmpSubtotalMinor,_tmpDiscountMinor,_tmpTaxMinor,_tmpTotalMinor,_tmpNote,_tmpStatus,_tmpHeldAt,_tmpExpiresAt,_tmpResumedAt,_tmpBranchId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun countActive(businessId: String, cashierUserId: String): Int {
    val _sql: String = """
        |
        |        SELECT COUNT(*) FROM held_sales
        |        WHERE businessId=? AND cashierUserId=? AND status='HELD'
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindText(_argIndex, cashierUserId)
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getOwned(
    heldSaleId: String,
    businessId: String,
    cashierUserId: String,
  ): HeldSaleEntity? {
    val _sql: String = """
        |
        |        SELECT * FROM held_sales
        |        WHERE id=? AND businessId=? AND cashierUserId=?
        |        LIMIT 1
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, heldSaleId)
        _argIndex = 2
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 3
        _stmt.bindText(_argIndex, cashierUserId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfHoldNumber: Int = getColumnIndexOrThrow(_stmt, "holdNumber")
        val _columnIndexOfCashierUserId: Int = getColumnIndexOrThrow(_stmt, "cashierUserId")
        val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customerId")
        val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
        val _columnIndexOfDiscountMode: Int = getColumnIndexOrThrow(_stmt, "discountMode")
        val _columnIndexOfDiscountValueText: Int = getColumnIndexOrThrow(_stmt, "discountValueText")
        val _columnIndexOfSubtotalMinor: Int = getColumnIndexOrThrow(_stmt, "subtotalMinor")
        val _columnIndexOfDiscountMinor: Int = getColumnIndexOrThrow(_stmt, "discountMinor")
        val _columnIndexOfTaxMinor: Int = getColumnIndexOrThrow(_stmt, "taxMinor")
        val _columnIndexOfTotalMinor: Int = getColumnIndexOrThrow(_stmt, "totalMinor")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfHeldAt: Int = getColumnIndexOrThrow(_stmt, "heldAt")
        val _columnIndexOfExpiresAt: Int = getColumnIndexOrThrow(_stmt, "expiresAt")
        val _columnIndexOfResumedAt: Int = getColumnIndexOrThrow(_stmt, "resumedAt")
        val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
        val _result: HeldSaleEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
          val _tmpHoldNumber: String
          _tmpHoldNumber = _stmt.getText(_columnIndexOfHoldNumber)
          val _tmpCashierUserId: String
          _tmpCashierUserId = _stmt.getText(_columnIndexOfCashierUserId)
          val _tmpCustomerId: String?
          if (_stmt.isNull(_columnIndexOfCustomerId)) {
            _tmpCustomerId = null
          } else {
            _tmpCustomerId = _stmt.getText(_columnIndexOfCustomerId)
          }
          val _tmpPaymentMethod: String
          _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          val _tmpDiscountMode: String
          _tmpDiscountMode = _stmt.getText(_columnIndexOfDiscountMode)
          val _tmpDiscountValueText: String
          _tmpDiscountValueText = _stmt.getText(_columnIndexOfDiscountValueText)
          val _tmpSubtotalMinor: Long
          _tmpSubtotalMinor = _stmt.getLong(_columnIndexOfSubtotalMinor)
          val _tmpDiscountMinor: Long
          _tmpDiscountMinor = _stmt.getLong(_columnIndexOfDiscountMinor)
          val _tmpTaxMinor: Long
          _tmpTaxMinor = _stmt.getLong(_columnIndexOfTaxMinor)
          val _tmpTotalMinor: Long
          _tmpTotalMinor = _stmt.getLong(_columnIndexOfTotalMinor)
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpHeldAt: Long
          _tmpHeldAt = _stmt.getLong(_columnIndexOfHeldAt)
          val _tmpExpiresAt: Long
          _tmpExpiresAt = _stmt.getLong(_columnIndexOfExpiresAt)
          val _tmpResumedAt: Long?
          if (_stmt.isNull(_columnIndexOfResumedAt)) {
            _tmpResumedAt = null
          } else {
            _tmpResumedAt = _stmt.getLong(_columnIndexOfResumedAt)
          }
          val _tmpBranchId: String
          _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
          _result = HeldSaleEntity(_tmpId,_tmpBusinessId,_tmpHoldNumber,_tmpCashierUserId,_tmpCustomerId,_tmpPaymentMethod,_tmpDiscountMode,_tmpDiscountValueText,_tmpSubtotalMinor,_tmpDiscountMinor,_tmpTaxMinor,_tmpTotalMinor,_tmpNote,_tmpStatus,_tmpHeldAt,_tmpExpiresAt,_tmpResumedAt,_tmpBranchId)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getItems(heldSaleId: String): List<HeldSaleItemEntity> {
    val _sql: String = "SELECT * FROM held_sale_items WHERE heldSaleId=? ORDER BY createdAt ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, heldSaleId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfHeldSaleId: Int = getColumnIndexOrThrow(_stmt, "heldSaleId")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfProductName: Int = getColumnIndexOrThrow(_stmt, "productName")
        val _columnIndexOfSku: Int = getColumnIndexOrThrow(_stmt, "sku")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfSaleUnit: Int = getColumnIndexOrThrow(_stmt, "saleUnit")
        val _columnIndexOfPriceTier: Int = getColumnIndexOrThrow(_stmt, "priceTier")
        val _columnIndexOfUnitMultiplier: Int = getColumnIndexOrThrow(_stmt, "unitMultiplier")
        val _columnIndexOfUnitTotalPriceMinor: Int = getColumnIndexOrThrow(_stmt, "unitTotalPriceMinor")
        val _columnIndexOfLineTotalMinor: Int = getColumnIndexOrThrow(_stmt, "lineTotalMinor")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<HeldSaleItemEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: HeldSaleItemEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpHeldSaleId: String
          _tmpHeldSaleId = _stmt.getText(_columnIndexOfHeldSaleId)
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(_columnIndexOfProductId)
          val _tmpProductName: String
          _tmpProductName = _stmt.getText(_columnIndexOfProductName)
          val _tmpSku: String
          _tmpSku = _stmt.getText(_columnIndexOfSku)
          val _tmpQuantity: Double
          _tmpQuantity = _stmt.getDouble(_columnIndexOfQuantity)
          val _tmpSaleUnit: String
          _tmpSaleUnit = _stmt.getText(_columnIndexOfSaleUnit)
          val _tmpPriceTier: String
          _tmpPriceTier = _stmt.getText(_columnIndexOfPriceTier)
          val _tmpUnitMultiplier: Double
          _tmpUnitMultiplier = _stmt.getDouble(_columnIndexOfUnitMultiplier)
          val _tmpUnitTotalPriceMinor: Long
          _tmpUnitTotalPriceMinor = _stmt.getLong(_columnIndexOfUnitTotalPriceMinor)
          val _tmpLineTotalMinor: Long
          _tmpLineTotalMinor = _stmt.getLong(_columnIndexOfLineTotalMinor)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = HeldSaleItemEntity(_tmpId,_tmpHeldSaleId,_tmpBusinessId,_tmpProductId,_tmpProductName,_tmpSku,_tmpQuantity,_tmpSaleUnit,_tmpPriceTier,_tmpUnitMultiplier,_tmpUnitTotalPriceMinor,_tmpLineTotalMinor,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun expireDue(
    businessId: String,
    cashierUserId: String,
    now: Long,
  ): Int {
    val _sql: String = """
        |
        |        UPDATE held_sales SET status='EXPIRED'
        |        WHERE businessId=? AND cashierUserId=?
        |          AND status='HELD' AND expiresAt <= ?
        |        
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindText(_argIndex, cashierUserId)
        _argIndex = 3
        _stmt.bindLong(_argIndex, now)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun cancel(
    heldSaleId: String,
    businessId: String,
    cashierUserId: String,
  ): Int {
    val _sql: String = """
        |
        |        UPDATE held_sales SET status='CANCELLED'
        |        WHERE id=? AND businessId=? AND cashierUserId=? AND status='HELD'
        |        
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, heldSaleId)
        _argIndex = 2
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 3
        _stmt.bindText(_argIndex, cashierUserId)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredColumnConverters(): List<KClass<*>> = emptyList()

    public fun getRequiredDaoReturnTypeConverters(): List<KClass<*>> = emptyList()
  }
}
