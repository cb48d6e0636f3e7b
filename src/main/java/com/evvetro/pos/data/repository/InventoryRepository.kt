package com.evvetro.pos.data.repository

import com.evvetro.pos.data.local.dao.BatchDao
import com.evvetro.pos.data.local.dao.InventoryMovementDao
import com.evvetro.pos.data.local.dao.InventoryWriteDao
import com.evvetro.pos.data.local.dao.ProductDao
import com.evvetro.pos.data.local.dao.StockTransferDao
import com.evvetro.pos.data.local.dao.UserDao
import com.evvetro.pos.util.BusinessPolicyRuntime
import com.evvetro.pos.util.InventoryRegister
import com.evvetro.pos.util.InventoryTwinContract
import java.time.LocalDate
import java.time.ZoneId
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class InventoryRepository @Inject constructor(
    private val productDao: ProductDao,
    private val movementDao: InventoryMovementDao,
    private val inventoryWriteDao: InventoryWriteDao,
    private val batchDao: BatchDao,
    private val stockTransferDao: StockTransferDao,
    private val userDao: UserDao,
    private val auditRepository: AuditRepository,
    private val settingsRepository: SettingsRepository,
    private val authRepository: AuthRepository
) {
    /**
     * Active products with their stock in the visible branch scope, archived ones apart. A
     * product's effective expiry is the earliest expiry among its batches that still hold stock,
     * else its own expiryAt; only stock-tracked products count as expired or expiring soon.
     */
    suspend fun loadOverview(businessId: String): InventoryOverview {
        val rows = movementDao.getInventoryProducts(businessId, includeArchived = true)
        val products = rows.filter { it.product.isActive }
        val batchExpiry = batchDao.currentBatchesForBusiness(businessId)
            .filter { it.remainingQuantity > 0.0 && it.expiryAt != null }
            .groupBy { it.productId }
            .mapValues { (_, batches) -> batches.minOf { it.expiryAt ?: Long.MAX_VALUE } }
        val effectiveExpiry = products.mapNotNull { row ->
            (batchExpiry[row.product.id] ?: row.product.expiryAt)?.let { row.product.id to it }
        }.toMap()
        val todayStart = startOfToday()
        val alertDays = BusinessPolicyRuntime.expiryAlertDays()
        val tracked = products.filter { it.product.trackStock }
        val expired = tracked.filter {
            InventoryTwinContract.isExpired(effectiveExpiry[it.product.id], todayStart)
        }.map { it.product.id }.toSet()
        val expiringSoon = tracked.filter {
            InventoryTwinContract.isExpiringSoon(effectiveExpiry[it.product.id], todayStart, alertDays)
        }.map { it.product.id }.toSet()
        return InventoryOverview(
            products = products,
            totalProducts = products.size,
            trackedProducts = tracked.size,
            lowStockCount = products.count { it.isLowStock },
            outOfStockCount = products.count { it.isOutOfStock },
            expiredCount = expired.size,
            expiringSoonCount = expiringSoon.size,
            expiredProductIds = expired,
            expiringSoonProductIds = expiringSoon,
            totalCostValueMinor = InventoryRegister.valuation(products),
            totalRetailValueMinor = InventoryRegister.valuation(products, retail = true),
            effectiveExpiry = effectiveExpiry,
            archivedProducts = rows.filterNot { it.product.isActive }
        )
    }

    suspend fun untrackedProductIds(businessId: String): Set<String> =
        productDao.getUntrackedProductIds(businessId).toSet()

    private fun startOfToday(): Long =
        LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
}
