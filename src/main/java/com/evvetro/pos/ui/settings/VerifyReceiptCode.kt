/*
 * Verifies the receipt code entered in the shared UI state against the cloud, builds a one-line
 * summary for display and audits the attempt. The code is read from state.receiptVerifyCode
 * several times after the suspending call, and each read takes the field's value at that moment.
 * The busy flag is cleared at the end.
 */
package com.evvetro.pos.ui.settings

import com.evvetro.pos.data.repository.AuditRepository
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.ReceiptSecurityRepository

import org.json.JSONObject

internal suspend fun verifyReceiptCode(
    receiptSecurityRepository: ReceiptSecurityRepository,
    session: AuthSession,
    state: CloudSyncUiState,
    auditRepository: AuditRepository
) {
    val verification = receiptSecurityRepository.verifyCloudCode(session.businessId, state.receiptVerifyCode)
    // Joins the parts with " • ", for example status "A", reason "B" and local "C" give "A • B •
    // Local: C". A blank local status drops the last part, giving "A • B".
    state.receiptVerifyResult = buildString {
        append(verification.status)
        append(" • ")
        append(verification.reason)
        if (verification.localTransactionStatus.isNotBlank()) {
            append(" • Local: ")
            append(verification.localTransactionStatus)
        }
    }
    // Here the target id is the entered code, and the message lowercases the status, so "OK"
    // becomes "ok".
    auditRepository.log(
        session.businessId,
        "receipt.security_verification",
        "Receipt verification ${verification.status.lowercase()} for ${state.receiptVerifyCode}.",
        session.userId,
        session.username,
        "receipt_verify_cloud",
        "receipt_security",
        state.receiptVerifyCode,
        JSONObject()
            .put("verificationCode", state.receiptVerifyCode)
            .put("status", verification.status)
            .put("verified", verification.verified)
            .put("sealVerified", verification.sealVerified)
            .put("liveMatches", verification.liveMatches)
            .put("localTransactionStatus", verification.localTransactionStatus)
            .put("receiptNumber", verification.receiptNumber)
            .put("keyId", verification.keyId)
            .put("failureKind", verification.failureKind)
            .toString()
    )
    // Reached only if verification and logging return normally.
    state.receiptTrustBusy = false
}
