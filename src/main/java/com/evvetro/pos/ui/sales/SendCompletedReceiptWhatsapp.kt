/*
 * Sends a completed sale's receipt by WhatsApp by passing the same receipt, session, repositories
 * and context straight to whatsappReceiptNow. This wrapper holds no logic of its own.
 */
package com.evvetro.pos.ui.sales

import android.content.Context
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.CompletedSaleReceipt
import com.evvetro.pos.data.repository.SalesRepository
import com.evvetro.pos.data.repository.SettingsRepository

internal suspend fun sendCompletedReceiptWhatsapp(
    completed: CompletedSaleReceipt,
    session: AuthSession,
    repository: SalesRepository,
    settingsRepository: SettingsRepository,
    context: Context
) {
    whatsappReceiptNow(completed, session, repository, settingsRepository, context)
}
