/*
 * Describes one sync conflict: the affected record, its remote revision, and which resolutions are
 * permitted.
 */
package com.evvetro.pos.data.repository

data class CloudSyncConflict(
    val id: String,
    val entityType: String,
    val recordId: String,
    val reason: String,
    val remoteRevision: Long,
    val canKeepLocal: Boolean,
    val canUseCloud: Boolean,
    val createdAt: Long
)
