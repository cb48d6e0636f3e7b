package com.evvetro.pos.data.repository

import com.evvetro.pos.data.local.entity.UserEntity

/**
 * True if any admin matches by PIN, when one is set, or else by password.
 */
internal suspend fun BackupRepository.verifyAdminCredential(
    admins: List<UserEntity>,
    credential: CharArray,
): Boolean = admins.any { admin ->
    val pinHash = admin.pinHash
    (pinHash != null && credentialHasher.verify(credential, pinHash)) ||
        credentialHasher.verify(credential, admin.passwordHash)
}
