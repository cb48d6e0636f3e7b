/*
 * Holds the remote revision and payload hash for one record.
 */
package com.evvetro.pos.data.local.entity

data class SyncRecordVersionEntity(
    val entityType: String,
    val recordId: String,
    val remoteRevision: Long,
    val payloadHash: String = "",
    val updatedAt: Long,
)
