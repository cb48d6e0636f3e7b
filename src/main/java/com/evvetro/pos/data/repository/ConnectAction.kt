package com.evvetro.pos.data.repository

internal class ConnectAction(
    private val code: String,
    private val repository: CloudSyncRepository,
    private val businessId: String
) {
    suspend operator fun invoke(): CloudSyncResult {
            // The device-link prefix is checked on this trimmed, uppercased copy, so lowercase or
            // space-padded input is still recognised.
            val trimmed = code.trim().uppercase()
            if (trimmed.isBlank()) return CloudSyncResult.Error("Enter the one-time cloud setup or device-link code.")
            return try {
                val deviceLink = trimmed.startsWith("WTLINK-")
                val claim = repository.api.claimCode(code, repository.connectionStore.installationFingerprint(), repository.connectionStore.deviceName())
                repository.attachClaim(businessId, claim, deviceLink)
            } catch (error: Exception) {
                // Any failure, including from attachClaim, becomes an Error result.
                CloudSyncResult.Error(error.message ?: "Cloud connection failed.")
            }
    }
}
