/*
 * Holds one change record from the cloud: its sequence number, entity and record ids, revision,
 * client timestamp, payload hash, JSON payload, deletion flag and source device.
 */
package com.evvetro.pos.data.cloud

import org.json.JSONObject

data class CloudIncomingChange(
    val changeSeq: Long,
    val entityType: String,
    val recordId: String,
    val revision: Long,
    val clientUpdatedAtMs: Long,
    val payloadHash: String,
    val payload: JSONObject,
    val deleted: Boolean,
    val sourceDeviceId: String,
)
