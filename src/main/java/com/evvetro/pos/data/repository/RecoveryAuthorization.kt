/*
 * Carries a technician's time-limited grant of named recovery actions for one support session,
 * with the stated reason.
 */
package com.evvetro.pos.data.repository

data class RecoveryAuthorization(
    val supportSessionId: String,
    val technicianId: String,
    val technicianName: String,
    val reason: String,
    val authorizedActions: Set<String>,
    val expiresAt: Long
)
