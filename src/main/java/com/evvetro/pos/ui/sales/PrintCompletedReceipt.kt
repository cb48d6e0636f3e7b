/*
 * Prints a completed sale's receipt by handing the receipt, session, repositories and context
 * unchanged to printReceiptNow. That function does the work, so changes to printing behaviour
 * belong there.
 */
package com.evvetro.pos.ui.sales

import android.content.Context
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.CompletedSaleReceipt
import com.evvetro.pos.data.repository.SalesRepository
import com.evvetro.pos.data.repository.SettingsRepository
import com.evvetro.pos.data.repository.ThermalPrinterRepository

internal suspend fun printCompletedReceipt(
    completed: CompletedSaleReceipt,
    session: AuthSession,
    repository: SalesRepository,
    settingsRepository: SettingsRepository,
    thermalPrinterRepository: ThermalPrinterRepository,
    context: Context
) {
    printReceiptNow(completed, session, repository, settingsRepository, thermalPrinterRepository, context)
}
