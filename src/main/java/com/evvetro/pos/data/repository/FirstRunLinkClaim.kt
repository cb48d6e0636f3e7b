package com.evvetro.pos.data.repository

suspend fun CloudSyncRepository.claimFirstRunLink(code: String)
: CloudFirstRunClaimResult {
    // Normalised before the prefix check, so "wtlink-..." passes. The upper-cased code is what
    // gets sent.
    val normalizedCode = code.trim().uppercase()
    // Rejects other codes locally, before any network call.
    if (!normalizedCode.startsWith("WTLINK-")) {
        return CloudFirstRunClaimResult.Error(
            "Use a WTLINK code created from the EvveTro online Admin."
        )
    }
    return try {
        CloudFirstRunClaimResult.Success(
            api.claimCode(
                code = normalizedCode,
                deviceFingerprint = connectionStore.installationFingerprint(),
                deviceName = connectionStore.deviceName()
            )
        )
    } catch (error: Exception) {
        CloudFirstRunClaimResult.Error(
            error.message ?: "Could not claim this cloud business."
        )
    }
}
