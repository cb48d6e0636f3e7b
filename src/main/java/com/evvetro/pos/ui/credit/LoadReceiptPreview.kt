/*
 * Fetches the payment receipt for one ledger entry in the session's business and stores it as the
 * state's receipt preview, replacing whatever was shown.
 */
package com.evvetro.pos.ui.credit

import com.evvetro.pos.data.local.entity.CustomerLedgerEntryEntity
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.CustomerRepository

internal suspend fun loadReceiptPreview(
    state: CreditUiState,
    repository: CustomerRepository,
    session: AuthSession,
    entry: CustomerLedgerEntryEntity,
) {
    state.receiptPreview = repository.getPaymentReceipt(
        businessId = session.businessId,
        entryId = entry.id,
    )
}
