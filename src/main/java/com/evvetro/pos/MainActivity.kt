/*
 * Hosts the whole Compose UI in one activity. Hilt injects the runtime store and every repository,
 * and onCreate hands them all to EvveTroPosApp. Appearance mode, font family and text size are
 * read as state from SettingsRepository, so changing one of these settings recomposes the theme
 * and the UI inside it. Touch and key interactions are forwarded to AppRuntimeStore through
 * onUserInteraction. The injected fields are filled during super.onCreate, so any code that uses
 * them must run after that call.
 */
package com.evvetro.pos

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.evvetro.pos.data.repository.AuditRepository
import com.evvetro.pos.data.repository.AuthRepository
import com.evvetro.pos.data.repository.BackupRepository
import com.evvetro.pos.data.repository.BranchAccessRepository
import com.evvetro.pos.data.repository.CloudSyncRepository
import com.evvetro.pos.data.repository.CustomerRepository
import com.evvetro.pos.data.repository.EmergencyRecoveryRepository
import com.evvetro.pos.data.repository.ExpenseRepository
import com.evvetro.pos.data.repository.InventoryRepository
import com.evvetro.pos.data.repository.ReceiptSecurityRepository
import com.evvetro.pos.data.repository.ReportsRepository
import com.evvetro.pos.data.repository.SalesRepository
import com.evvetro.pos.data.repository.SettingsRepository
import com.evvetro.pos.data.repository.SupplierRepository
import com.evvetro.pos.data.repository.ThermalPrinterRepository
import com.evvetro.pos.data.repository.UserManagementRepository
import com.evvetro.pos.ui.app.AppRuntimeStore
import com.evvetro.pos.ui.app.EvveTroPosApp
import com.evvetro.pos.ui.theme.EvveTroPOSTheme
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    /**
     * EvveTroPosApp receives this same instance, so interactions noted here and state read by the
     * UI go through one object.
     */
    @Inject lateinit var appRuntimeStore: AppRuntimeStore
    @Inject lateinit var auditRepository: AuditRepository
    @Inject lateinit var authRepository: AuthRepository
    @Inject lateinit var backupRepository: BackupRepository
    @Inject lateinit var branchAccessRepository: BranchAccessRepository
    @Inject lateinit var cloudSyncRepository: CloudSyncRepository
    @Inject lateinit var customerRepository: CustomerRepository
    @Inject lateinit var emergencyRecoveryRepository: EmergencyRecoveryRepository
    @Inject lateinit var expenseRepository: ExpenseRepository
    @Inject lateinit var inventoryRepository: InventoryRepository
    @Inject lateinit var receiptSecurityRepository: ReceiptSecurityRepository
    @Inject lateinit var reportsRepository: ReportsRepository
    @Inject lateinit var salesRepository: SalesRepository
    @Inject lateinit var settingsRepository: SettingsRepository
    @Inject lateinit var supplierRepository: SupplierRepository
    @Inject lateinit var thermalPrinterRepository: ThermalPrinterRepository
    @Inject lateinit var userManagementRepository: UserManagementRepository

    /**
     * The framework calls this for key, touch and trackball events sent to this activity, before
     * the event itself is handled.
     */
    override fun onUserInteraction() {
        super.onUserInteraction()
        // An interaction event could arrive before field injection has run. Without this guard,
        // that access would throw UninitializedPropertyAccessException.
        if (::appRuntimeStore.isInitialized) {
            appRuntimeStore.noteUserInteraction()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets content draw behind the system bars, which leaves the handling of insets to the
        // composables.
        enableEdgeToEdge()
        setContent {
            // collectAsState takes no initial value here because these properties are StateFlows.
            // Each new value recomposes from this point down and re-themes the app.
            val appearanceMode by settingsRepository.appearanceMode.collectAsState()
            val fontFamily by settingsRepository.fontFamily.collectAsState()
            val textSize by settingsRepository.textSize.collectAsState()
            val systemInDarkTheme = isSystemInDarkTheme()
            // Only the exact strings DARK and LIGHT force a mode. Any other value, such as an
            // unknown string, follows the system dark-theme setting.
            val isDarkTheme = when (appearanceMode) {
                "DARK" -> true
                "LIGHT" -> false
                else -> systemInDarkTheme
            }
            // The second argument is always false and does not depend on any setting.
            EvveTroPOSTheme(isDarkTheme, false, fontFamily, textSize) {
                // Every repository is passed in explicitly, so the screens use these Hilt-provided
                // instances. onExitApp finishes the activity after any exit transition has run.
                EvveTroPosApp(
                    authRepository = authRepository,
                    emergencyRecoveryRepository = emergencyRecoveryRepository,
                    auditRepository = auditRepository,
                    inventoryRepository = inventoryRepository,
                    salesRepository = salesRepository,
                    customerRepository = customerRepository,
                    reportsRepository = reportsRepository,
                    expenseRepository = expenseRepository,
                    supplierRepository = supplierRepository,
                    userManagementRepository = userManagementRepository,
                    settingsRepository = settingsRepository,
                    thermalPrinterRepository = thermalPrinterRepository,
                    backupRepository = backupRepository,
                    branchAccessRepository = branchAccessRepository,
                    cloudSyncRepository = cloudSyncRepository,
                    receiptSecurityRepository = receiptSecurityRepository,
                    appRuntimeStore = appRuntimeStore,
                    onExitApp = { finishAfterTransition() }
                )
            }
        }
    }
}
