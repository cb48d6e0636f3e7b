/*
 * Holds one sync conflict: the local and remote payloads as JSON strings, alongside the remote
 * revision.
 */
package com.evvetro.pos.data.local.entity

/**
 * New rows default to status OPEN, with resolvedAt left null.
 */
data class SyncConflictEntity(
    val id: String,
    val businessId: String,
    val entityType: String,
    val recordId: String,
    val reason: String,
    val localPayloadJson: String,
    val remotePayloadJson: String,
    val remoteRevision: Long,
    val status: String = "OPEN",
    val createdAt: Long,
    val resolvedAt: Long? = null,
)
