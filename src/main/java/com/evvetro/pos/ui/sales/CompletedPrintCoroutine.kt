/*
 * Gives receipt printing a suspend entry point: the completed sale receipt and its collaborators
 * go straight to printReceiptNow.
 */
package com.evvetro.pos.ui.sales

import android.content.Context
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.CompletedSaleReceipt
import com.evvetro.pos.data.repository.SalesRepository
import com.evvetro.pos.data.repository.SettingsRepository
import com.evvetro.pos.data.repository.ThermalPrinterRepository

internal suspend fun printReceiptCoroutine(
    receipt: CompletedSaleReceipt,
    session: AuthSession,
    repository: SalesRepository,
    settingsRepository: SettingsRepository,
    thermalPrinterRepository: ThermalPrinterRepository,
    context: Context
) {
    // Any result of the call is dropped, and this function returns Unit once printReceiptNow
    // returns.
    printReceiptNow(receipt, session, repository, settingsRepository, thermalPrinterRepository, context)
}
