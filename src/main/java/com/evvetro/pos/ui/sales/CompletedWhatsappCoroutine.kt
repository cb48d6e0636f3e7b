/*
 * A suspend entry point that passes a completed sale receipt and its helpers to
 * whatsappReceiptNow.
 */
package com.evvetro.pos.ui.sales

import android.content.Context
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.CompletedSaleReceipt
import com.evvetro.pos.data.repository.SalesRepository
import com.evvetro.pos.data.repository.SettingsRepository

internal suspend fun whatsappReceiptCoroutine(
    receipt: CompletedSaleReceipt,
    session: AuthSession,
    repository: SalesRepository,
    settingsRepository: SettingsRepository,
    context: Context
) {
    // Unlike printing, no thermal printer repository is passed here, and any result is dropped.
    whatsappReceiptNow(receipt, session, repository, settingsRepository, context)
}
