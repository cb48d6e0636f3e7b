/*
 * Builds the real database and the repositories a sale needs, each through its own constructor. It
 * then seeds a fresh business before any test data is added. setUp must be called first: it fills
 * businessId, userId and branchId, which product, customer and stock all read. It returns the bed
 * so a test can build and set it up in one expression. Products get an opening stock movement on
 * the checkout branch and optional batches whose ids tests read back by name. close releases the
 * database after each test.
 */
package com.evvetro.pos.data.repository

import com.evvetro.pos.data.cloud.CloudApiClient
import com.evvetro.pos.data.cloud.CloudConnectionStore
import com.evvetro.pos.data.local.database.AppDatabase
import com.evvetro.pos.data.local.entity.CustomerEntity
import com.evvetro.pos.data.local.entity.InventoryMovementEntity
import com.evvetro.pos.data.local.entity.ProductEntity
import com.evvetro.pos.data.local.entity.StockBatchEntity
import com.evvetro.pos.di.DatabaseModule
import com.evvetro.pos.security.CredentialHasher
import com.evvetro.pos.security.ReceiptSigningKeyStore
import org.robolectric.RuntimeEnvironment

/**
 * The real database and repositories built with their own constructors, a first-run business
 * with its administrator (username "owner", PIN 2468) and its main branch.
 */
class SalesTestBed {
    /**
     * Robolectric's application, shared by the database and by the stores that need a Context.
     */
    val context = RuntimeEnvironment.getApplication()
    val db: AppDatabase = DatabaseModule.provideAppDatabase(context)
    private val connectionStore = CloudConnectionStore(context)
    private val hasher = CredentialHasher()
    private val cloudApi = CloudApiClient()
    /**
     * audit, settings and auth are exposed so other tests can wire further repositories against
     * the same database and business.
     */
    val audit = AuditRepository(db.auditDao(), connectionStore)
    val branches = BranchAccessRepository(db.branchDao(), db.branchAccessDao(), connectionStore)
    val auth = AuthRepository(db.businessDao(), db.userDao(), db.setupDao(), hasher, audit, branches, cloudApi, connectionStore)
    val settings = SettingsRepository(context, db.businessDao(), db.userDao(), hasher, audit, auth)
    val receipts = ReceiptSecurityRepository(db.receiptSecurityDao(), db.saleDao(), ReceiptSigningKeyStore(context), cloudApi, connectionStore)
    /**
     * The sales repository gets the same DAO instances and collaborators as the repositories
     * above, so everything a sale writes can be read back through db.
     */
    val sales = SalesRepository(
        db.inventoryMovementDao(), db.saleDao(), db.salesWriteDao(), db.customerDao(), db.saleReturnDao(),
        db.businessDao(), db.userDao(), db.productDao(), db.batchDao(), db.heldSaleDao(),
        audit, settings, auth, receipts
    )

    lateinit var businessId: String
    lateinit var userId: String
    lateinit var branchId: String

    suspend fun setUp(): SalesTestBed {
        // Runs first-run setup. The cast fails the test at once if setup is refused.
        val result = auth.createInitialSetup(
            SetupForm(
                businessName = "Corner Shop",
                adminName = "Owner One",
                username = "owner",
                password = "Secret#123",
                confirmPassword = "Secret#123",
                pin = "2468"
            )
        ) as SetupResult.Success
        businessId = result.business.id
        // The administrator is found by the username given above, and `!!` stops setup if no such
        // user was created.
        userId = db.userDao().getByUsername(businessId, "owner")!!.id
        // Runs before the checkout branch is read below, whose `!!` stops setup if no active
        // branch comes back.
        branches.resolve(businessId, userId, "ADMIN")
        branchId = db.salesWriteDao().activeCheckoutBranch(businessId)!!
        return this
    }

    /** A product priced per piece, with its stock received as one movement and, if given, batches. */
    suspend fun product(
        id: String,
        priceMinor: Long,
        stock: Double,
        batches: List<Pair<Double, Long?>> = emptyList()
    ): ProductEntity {
        val now = System.currentTimeMillis()
        // Cost is half the price, so a 1_000 product costs 500. Other product fields keep their
        // defaults.
        val product = ProductEntity(
            id = id,
            businessId = businessId,
            sku = "SKU-$id",
            name = "Product $id",
            costPriceMinor = priceMinor / 2,
            retailPriceMinor = priceMinor,
            createdAt = now,
            updatedAt = now
        )
        db.productDao().insert(product)
        // A single OPENING movement on the bed's branch carries the whole starting stock, which is
        // what stock later reports for the product.
        db.inventoryMovementDao().insert(
            InventoryMovementEntity(
                id = "open-$id",
                businessId = businessId,
                productId = id,
                movementType = "OPENING",
                quantityDelta = stock,
                occurredAt = now,
                createdAt = now,
                branchId = branchId
            )
        )
        // Batch ids follow "batch-<product>-<index>", which tests use to read remainders.
        // receivedAt is offset by the index, so batches get distinct, ordered receipt times.
        // Nothing here checks that the batch quantities add up to the stock figure.
        batches.forEachIndexed { index, (quantity, expiryAt) ->
            db.batchDao().insertBatch(
                StockBatchEntity(
                    id = "batch-$id-$index",
                    businessId = businessId,
                    productId = id,
                    expiryAt = expiryAt,
                    unitCostMinor = priceMinor / 2,
                    originalQuantity = quantity,
                    remainingQuantity = quantity,
                    receivedAt = now + index,
                    createdAt = now,
                    updatedAt = now,
                    branchId = branchId
                )
            )
        }
        return product
    }

    /**
     * A customer on the bed's branch. The credit limit defaults to zero.
     */
    suspend fun customer(id: String, creditLimitMinor: Long = 0L): CustomerEntity {
        val now = System.currentTimeMillis()
        return CustomerEntity(
            id = id,
            businessId = businessId,
            name = "Customer $id",
            creditLimitMinor = creditLimitMinor,
            createdAt = now,
            updatedAt = now,
            branchId = branchId
        ).also { db.customerDao().insertCustomer(it) }
    }

    /**
     * A null quantity from the DAO reads as 0.0.
     */
    suspend fun stock(productId: String): Double =
        db.inventoryMovementDao().getOperationalQuantityOnHand(businessId, productId) ?: 0.0

    fun close() = db.close()
}
