/*
 * Runs a receipt-trust anchor sync for the session's business, writes the outcome into the shared
 * UI state and records an audit entry. The repository is called for the sync first and then again
 * for the status. The audit log follows, and the busy flag is cleared last.
 */
package com.evvetro.pos.ui.settings

import com.evvetro.pos.data.repository.AuditRepository
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.ReceiptSecurityRepository

import org.json.JSONObject

internal suspend fun syncReceiptTrust(
    receiptSecurityRepository: ReceiptSecurityRepository,
    session: AuthSession,
    state: CloudSyncUiState,
    auditRepository: AuditRepository
) {
    val result = receiptSecurityRepository.syncPendingAnchors(session.businessId)
    state.receiptVerifyResult = result.message
    // Read after the sync, so the shown status reflects this run.
    state.receiptTrust = receiptSecurityRepository.status(session.businessId)
    // The audit target id is the business id, and the JSON details record SUCCESS or FAILED with
    // the counts and message.
    auditRepository.log(
        session.businessId,
        "receipt.trust_sync",
        if (result.success) "Receipt trust checkpoints synchronized." else "Receipt trust sync failed.",
        session.userId,
        session.username,
        "receipt_trust_sync",
        "receipt_security",
        session.businessId,
        JSONObject()
            .put("status", if (result.success) "SUCCESS" else "FAILED")
            .put("anchoredThisRun", result.anchoredThisRun)
            .put("pendingReceipts", result.pending)
            .put("message", result.message)
            .toString()
    )
    // Reached only when every earlier call returns normally.
    state.receiptTrustBusy = false
}
