package com.evvetro.pos.data.repository

import com.evvetro.pos.data.local.entity.UserEntity

internal fun AuthRepository.supervisorApprovalPinMatches(user: UserEntity, pin: CharArray): Boolean {
    // A user with no stored PIN hash never matches.
    val pinHash = user.pinHash ?: return false
    return credentialHasher.verify(pin, pinHash)
}
