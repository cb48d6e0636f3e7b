/*
 * Builds a database through the app's own DatabaseModule on the Robolectric application, and
 * supplies shared ids, a fixed clock and factory rows for the DAO tests. seed writes the base rows
 * the other inserts refer to, in this order: business, branch, branch context, admin user. product
 * and batch build rows with defaults that tests also compare against, so two calls with the same
 * arguments give equal entities.
 */
package com.evvetro.pos.data.local.dao

import com.evvetro.pos.data.local.database.AppDatabase
import com.evvetro.pos.data.local.entity.BranchContextEntity
import com.evvetro.pos.data.local.entity.BranchEntity
import com.evvetro.pos.data.local.entity.BusinessEntity
import com.evvetro.pos.data.local.entity.ProductEntity
import com.evvetro.pos.data.local.entity.StockBatchEntity
import com.evvetro.pos.data.local.entity.UserEntity
import com.evvetro.pos.di.DatabaseModule
import org.robolectric.RuntimeEnvironment

/** Rows every DAO round trip stands on: one business, its active main branch and its administrator. */
internal object DaoTestData {
    const val BUSINESS = "biz-1"
    const val BRANCH = "BR-MAIN"
    const val USER = "user-admin"
    /**
     * A fixed base in milliseconds; tests write other times as small offsets from it, such as NOW
     * + 1.
     */
    const val NOW = 1_700_000_000_000L

    /**
     * Uses the app's own provider, so tests run against the same database setup as the app.
     */
    fun open(): AppDatabase = DatabaseModule.provideAppDatabase(RuntimeEnvironment.getApplication())

    suspend fun seed(db: AppDatabase) {
        // The business goes in first because the branch, context and user rows all carry its id.
        db.businessDao().insert(BusinessEntity(id = BUSINESS, name = "Corner Shop", currencyCode = "GHS", createdAt = NOW, updatedAt = NOW))
        db.branchDao().upsert(BranchEntity(BRANCH, BUSINESS, "Main Branch", "active", true, NOW, NOW))
        // The context row sets BRANCH as the business's current branch.
        db.branchDao().upsertContext(BranchContextEntity(BUSINESS, BRANCH, NOW))
        db.userDao().insert(
            UserEntity(
                id = USER, businessId = BUSINESS, username = "owner", displayName = "Ama Owner",
                passwordHash = "hash", role = "ADMIN", createdAt = NOW, updatedAt = NOW,
            )
        )
    }

    /** Every column holds a value of its own, so a swapped bind or read shows up as a difference. */
    fun product(id: String = "prod-1", sku: String = "SKU-1") = ProductEntity(
        id = id, businessId = BUSINESS, sku = sku, barcode = "600$sku", name = "Rice 5kg", categoryName = "Grains",
        unitName = "bag", costPriceMinor = 4_000, retailPriceMinor = 5_500, wholesalePriceMinor = 5_100,
        wholesaleEnabled = true, lowStockThreshold = 3.5, lowStockUsesDefault = true, trackStock = true, isActive = true,
        createdAt = NOW, updatedAt = NOW + 1, syncState = "PENDING", expiryAt = NOW + 2, packQuantity = 6.0,
        packPriceMinor = 31_000, boxQuantity = 24.0, boxPriceMinor = 120_000, defaultSaleUnit = "pack",
        packWholesalePriceMinor = 30_000, boxWholesalePriceMinor = 115_000, packsPerBox = 4.0,
        unitPricingConfigJson = """{"pack":true}""",
    )

    /**
     * Remaining quantity starts equal to the original quantity, so a new batch counts as
     * unconsumed. Expiry is NOW plus 90 days (90 × 86_400_000 ms).
     */
    fun batch(id: String = "batch-1", productId: String = "prod-1", quantity: Double = 10.0, branchId: String = BRANCH) =
        StockBatchEntity(
            id = id, businessId = BUSINESS, productId = productId, sourceType = "manual", sourceId = "src-$id",
            lotNumber = "LOT-$id", manufacturedAt = NOW - 3, expiryAt = NOW + 90L * 86_400_000L, unitCostMinor = 4_000,
            originalQuantity = quantity, remainingQuantity = quantity, receivedAt = NOW - 2, status = "ACTIVE",
            createdAt = NOW - 1, updatedAt = NOW, branchId = branchId,
        )
}
