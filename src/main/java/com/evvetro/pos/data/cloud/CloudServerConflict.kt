/*
 * Holds the server's revision, payload and deleted flag for a record, plus a reason.
 */
package com.evvetro.pos.data.cloud

import org.json.JSONObject

data class CloudServerConflict(
    val entityType: String,
    val recordId: String,
    val serverRevision: Long,
    val serverPayload: JSONObject,
    val serverDeleted: Boolean,
    val reason: String
)
