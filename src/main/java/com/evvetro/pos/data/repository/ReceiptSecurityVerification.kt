package com.evvetro.pos.data.repository

/** Outcome of a receipt seal verification. */
data class ReceiptSecurityVerification(
    val status: String,
    val verified: Boolean,
    val sealVerified: Boolean,
    val liveMatches: Boolean,
    val receiptNumber: String = "",
    val verificationCode: String = "",
    val chainHash: String = "",
    val keyId: String = "",
    val sealedAt: String = "",
    val cloudStatus: String = "LOCAL_ONLY",
    val recordId: Long = 0L,
    /** Why the receipt could not be verified, if it could not. */
    val reason: String = "",
    /** Machine-readable failure classification. */
    val failureKind: String = "",
    /** Status of the source transaction. */
    val localTransactionStatus: String = "",
) {
    /**
     * Results from failed() carry no receipt identity. Receipt number, codes, hashes and key id
     * stay empty, recordId stays 0, cloudStatus stays "LOCAL_ONLY", and all three verification
     * flags are false.
     */
    companion object {
        /** Builds a "FAILED" result carrying the given reason and failure kind. */
        fun failed(reason: String, failureKind: String): ReceiptSecurityVerification =
            ReceiptSecurityVerification(
                status = "FAILED",
                verified = false,
                sealVerified = false,
                liveMatches = false,
                reason = reason,
                failureKind = failureKind,
            )
    }
}
