/*
 * Builds one instance of each repository over the Robolectric application and a database from
 * DatabaseModule, bundles them into AppServices and an AppCoordinatorState, and can compose the
 * app's router. Shared pieces such as audit, branches, auth, settings, receipts and inventory are
 * built first and then handed to the repositories that take them. As a result, every service in
 * the bundle works on the same objects and the same database. A test seeds first-run data with
 * business(), sets state.destination, composes Router() and reads state again afterwards. The
 * caller closes db once the test ends.
 */
package com.evvetro.pos.ui.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import com.evvetro.pos.data.cloud.CloudApiClient
import com.evvetro.pos.data.cloud.CloudConnectionStore
import com.evvetro.pos.data.local.database.AppDatabase
import com.evvetro.pos.data.repository.AuditRepository
import com.evvetro.pos.data.repository.AuthRepository
import com.evvetro.pos.data.repository.BackupRepository
import com.evvetro.pos.data.repository.BranchAccessRepository
import com.evvetro.pos.data.repository.CloudSyncRepository
import com.evvetro.pos.data.repository.CustomerRepository
import com.evvetro.pos.data.repository.EmergencyRecoveryRepository
import com.evvetro.pos.data.repository.ExpenseRepository
import com.evvetro.pos.data.repository.GlobalSearchRepository
import com.evvetro.pos.data.repository.InventoryRepository
import com.evvetro.pos.data.repository.ReceiptSecurityRepository
import com.evvetro.pos.data.repository.ReportsRepository
import com.evvetro.pos.data.repository.SalesRepository
import com.evvetro.pos.data.repository.SettingsRepository
import com.evvetro.pos.data.repository.SetupForm
import com.evvetro.pos.data.repository.SetupResult
import com.evvetro.pos.data.repository.SupplierRepository
import com.evvetro.pos.data.repository.ThermalPrinterRepository
import com.evvetro.pos.data.repository.UserManagementRepository
import com.evvetro.pos.di.DatabaseModule
import com.evvetro.pos.security.CredentialHasher
import com.evvetro.pos.security.ReceiptSigningKeyStore
import com.evvetro.pos.ui.theme.EvveTroPOSTheme
import org.robolectric.RuntimeEnvironment

/**
 * Every repository built with its own constructor over the real database, bundled as the app
 * bundles them, and the coordinator's router shown with a plain workspace.
 */
internal class ShellTestBed {
    /**
     * The Robolectric application context; the connection store, the signing key store and every
     * repository that takes a Context all receive this same instance.
     */
    val context = RuntimeEnvironment.getApplication()
    val db: AppDatabase = DatabaseModule.provideAppDatabase(context)
    /**
     * One connection store shared by audit, branches, auth, receipts, recovery and cloud sync, so
     * the cloud state one of them changes is the state the others read.
     */
    private val connections = CloudConnectionStore(context)
    private val hasher = CredentialHasher()
    private val api = CloudApiClient()
    val audit = AuditRepository(db.auditDao(), connections)
    val branches = BranchAccessRepository(db.branchDao(), db.branchAccessDao(), connections)
    /**
     * Property initializers run top to bottom, so audit and branches must already be built here;
     * every repository below is likewise declared after those it takes.
     */
    val auth = AuthRepository(db.businessDao(), db.userDao(), db.setupDao(), hasher, audit, branches, api, connections)
    val settings = SettingsRepository(context, db.businessDao(), db.userDao(), hasher, audit, auth)
    /**
     * Shared by sales, cloud sync and the receiptSecurity slot of AppServices, so they all use the
     * same receipt repository.
     */
    private val receipts = ReceiptSecurityRepository(db.receiptSecurityDao(), db.saleDao(), ReceiptSigningKeyStore(context), api, connections)
    /**
     * Inventory is passed on to reports and to global search, so those two read through this same
     * instance.
     */
    private val inventory = InventoryRepository(
        db.productDao(), db.inventoryMovementDao(), db.inventoryWriteDao(), db.batchDao(), db.stockTransferDao(), db.userDao(), audit, settings, auth,
    )
    private val sales = SalesRepository(
        db.inventoryMovementDao(), db.saleDao(), db.salesWriteDao(), db.customerDao(), db.saleReturnDao(),
        db.businessDao(), db.userDao(), db.productDao(), db.batchDao(), db.heldSaleDao(), audit, settings, auth, receipts,
    )
    private val customers = CustomerRepository(db.customerDao(), db.saleDao(), db.userDao(), audit)
    private val expenses = ExpenseRepository(db.expenseDao(), db.userDao(), audit, settings, auth)
    private val suppliers = SupplierRepository(db.supplierDao(), db.productDao(), db.purchaseWriteDao(), db.userDao(), audit, settings, auth)
    /**
     * Public so tests can work on users directly, and it is the same instance placed in
     * AppServices.
     */
    val users = UserManagementRepository(db.userDao(), hasher, auth, settings, audit, branches)
    /**
     * The repositories needed only inside the bundle (recovery, reports, printer, backup, cloud,
     * search) are built inline, and the runtime store starts empty.
     */
    val services = AppServices(
        auth = auth,
        recovery = EmergencyRecoveryRepository(context, db.businessDao(), db.userDao(), connections, api, hasher, audit),
        audit = audit,
        inventory = inventory,
        sales = sales,
        customers = customers,
        reports = ReportsRepository(db.saleDao(), db.saleReturnDao(), db.customerDao(), db.expenseDao(), db.supplierDao(), db.userDao(), inventory, db.auditDao()),
        expenses = expenses,
        suppliers = suppliers,
        users = users,
        settings = settings,
        printer = ThermalPrinterRepository(context),
        backup = BackupRepository(context, db, db.businessDao(), db.userDao(), hasher),
        branches = branches,
        cloud = CloudSyncRepository(
            db.businessDao(), db.cloudSyncDao(), db.tenantResetDao(), connections, api, receipts, settings, branches, context,
        ),
        receiptSecurity = receipts,
        search = GlobalSearchRepository(inventory, customers, suppliers, sales, expenses, users, audit),
        runtime = AppRuntimeStore(),
    )
    /**
     * Tests set destination on this state before composing Router and read it back to see where
     * the router moved.
     */
    val state = AppCoordinatorState(services)

    /** The first-run business with its administrator "owner" (password ADMIN_PASSWORD, PIN 2468). */
    suspend fun business(): String {
        // Runs first-run setup through AuthRepository with a fixed form; the administrator is
        // created with ADMIN_PASSWORD for both password fields.
        val result = auth.createInitialSetup(
            SetupForm(
                businessName = "Corner Shop",
                adminName = "Ama Owner",
                username = "owner",
                password = ADMIN_PASSWORD,
                confirmPassword = ADMIN_PASSWORD,
                pin = "2468",
            )
        )
        // If setup returns anything other than Success, the cast throws ClassCastException and the
        // calling test fails at this point.
        return (result as SetupResult.Success).business.id
    }

    /** The router the app shows, each workspace a plain text naming its destination. */
    @Composable
    fun Router() {
        // The scope is tied to this composition and cancelled when Router leaves it; it is handed
        // to AppRouter together with state and services.
        val scope = rememberCoroutineScope()
        // A saveable state holder remembered for this composition, passed to AppRouter so it can
        // keep saved state keyed per child.
        val holder = rememberSaveableStateHolder()
        EvveTroPOSTheme(darkTheme = false) {
            // Each workspace is replaced by "Workspace " plus the destination's class simple name,
            // so a destination of class Login shows "Workspace Login" and a test can tell which
            // screen the router chose by text alone.
            AppRouter(state, services, scope, holder) { destination -> Text("Workspace ${destination::class.simpleName}") }
        }
    }

    companion object {
        /**
         * Kept in the companion so other tests can import it and sign in with the same password
         * used at setup.
         */
        const val ADMIN_PASSWORD = "Secret#123"
    }
}
