/*
 * Shares a completed sale's receipt by forwarding every argument unchanged to shareReceiptNow. Any
 * change to sharing behaviour is made in that function, not here.
 */
package com.evvetro.pos.ui.sales

import android.content.Context
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.CompletedSaleReceipt
import com.evvetro.pos.data.repository.SalesRepository
import com.evvetro.pos.data.repository.SettingsRepository

internal suspend fun shareCompletedReceipt(
    completed: CompletedSaleReceipt,
    session: AuthSession,
    repository: SalesRepository,
    settingsRepository: SettingsRepository,
    context: Context
) {
    shareReceiptNow(completed, session, repository, settingsRepository, context)
}
