package com.evvetro.pos.data.repository

suspend fun CloudSyncRepository.resolveTrustedOfflineBusinessForAccount(
    email: String
): TrustedOfflineAccountResult {
    // Trimmed and lowercased so stored trust matches regardless of typing; whitespace-only input
    // becomes blank and is rejected.
    val normalizedEmail = email.trim().lowercase()
    if (normalizedEmail.isBlank()) {
    return TrustedOfflineAccountResult.Error(
    "Enter your verified business account email first."
)
}

    // The first active business with a valid trusted session wins.
    for (entity in businessDao.getActiveBusinesses()) {
        val session =
            connectionStore.offlineAccountTrust(
                businessId = entity.id,
                accountEmail = normalizedEmail
            ) ?: continue

        val connection =
            connectionStore.connection(entity.id)
                ?: continue

        // A blank session businessId skips this check; otherwise the connection must point at the
        // same cloud business, compared case-insensitively.
        if (
            session.businessId.isNotBlank() &&
            !connection.cloudBusinessId.equals(
                session.businessId,
                ignoreCase = true
            )
        ) {
            continue
        }

        return TrustedOfflineAccountResult.Success(
            businessId = entity.id,
            accountEmail = session.accountEmail,
            offlineGraceExpiresAt =
            session.offlineGraceExpiresAt,
            lastOnlineVerifiedAt =
            session.lastOnlineVerifiedAt
        )
    }

    return TrustedOfflineAccountResult.Error(
        "Trusted owner/admin offline access is unavailable or expired on this device. " +
            "Connect to the internet and sign in once to renew trust."
    )
}
