/*
 * Stores one audit event per row, scoped by businessId and timestamped by createdAt. Actor,
 * action, entity and device fields are optional, metadata defaults to an empty JSON object, and
 * syncState starts as PENDING.
 */
package com.evvetro.pos.data.local.entity

import androidx.room3.Entity
import androidx.room3.Index
import androidx.room3.PrimaryKey

/**
 * Each index ends with createdAt, so rows filtered by business, event type, entity or sync state
 * come back in time order straight from the index.
 */
@Entity(
    tableName = "audit_logs",
    indices = [
        Index(value = ["businessId", "createdAt"]),
        Index(value = ["eventType", "createdAt"]),
        Index(value = ["entityType", "entityId", "createdAt"]),
        Index(value = ["actionCode"]),
        Index(value = ["syncState", "createdAt"]),
    ],
)
data class AuditLogEntity(
    @PrimaryKey val id: String,
    val businessId: String,
    val actorUserId: String? = null,
    val actorUsername: String? = null,
    val eventType: String,
    val eventMessage: String,
    val actionCode: String? = null,
    val entityType: String? = null,
    val entityId: String? = null,
    val metadataJson: String = "{}",
    val deviceId: String? = null,
    val deviceName: String? = null,
    val originPlatform: String = "android",
    val syncState: String = "PENDING",
    val createdAt: Long,
)
