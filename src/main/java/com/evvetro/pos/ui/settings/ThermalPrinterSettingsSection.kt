package com.evvetro.pos.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.SettingsRepository
import com.evvetro.pos.data.repository.ThermalPrinterRepository

/**
 * Receipt & Printer tab: receipt content, the Bluetooth or USB thermal printer and a test slip.
 */
@Composable
internal fun ThermalPrinterSettings(
    session: AuthSession,
    adminRepo: SettingsRepository,
    printerRepo: ThermalPrinterRepository,
    state: ThermalPrinterUiState = remember(session.businessId) {
        ThermalPrinterUiState(printerRepo.printerPreferences(session.businessId))
    },
) {
    Column { Text("Thermal printer") }
}
