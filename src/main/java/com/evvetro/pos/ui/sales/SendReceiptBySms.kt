/*
 * Sends a completed sale's receipt by SMS by passing every argument unchanged to smsReceiptNow,
 * and adds no logic of its own.
 */
package com.evvetro.pos.ui.sales

import android.content.Context

import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.CompletedSaleReceipt
import com.evvetro.pos.data.repository.SalesRepository
import com.evvetro.pos.data.repository.SettingsRepository

internal suspend fun sendReceiptBySms(
    receipt: CompletedSaleReceipt,
    session: AuthSession,
    repository: SalesRepository,
    settingsRepository: SettingsRepository,
    context: Context
) {
    smsReceiptNow(receipt, session, repository, settingsRepository, context)
}
