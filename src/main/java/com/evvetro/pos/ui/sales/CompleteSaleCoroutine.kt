/*
 * Gives sale completion a suspend entry point that forwards every argument unchanged to
 * completeSale.
 */
package com.evvetro.pos.ui.sales

import android.content.Context
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.SalesRepository
import com.evvetro.pos.data.repository.SettingsRepository
import com.evvetro.pos.data.repository.ThermalPrinterRepository

internal suspend fun completeSaleCoroutine(
    state: SalesUiState,
    session: AuthSession,
    repository: SalesRepository,
    settingsRepository: SettingsRepository,
    thermalPrinterRepository: ThermalPrinterRepository,
    context: Context
) {
    // The arguments keep completeSale's order, and nothing is returned, so callers see only normal
    // completion or a thrown exception.
    completeSale(state, session, repository, settingsRepository, thermalPrinterRepository, context)
}
