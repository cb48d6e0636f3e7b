/*
 * Describes one record change to push, with the revision it builds on and its JSON payload;
 * deleted defaults to false.
 */
package com.evvetro.pos.data.cloud

import org.json.JSONObject

data class CloudOutgoingChange(
    val entityType: String,
    val recordId: String,
    val baseRevision: Long,
    val clientUpdatedAtMs: Long,
    val payload: JSONObject,
    val deleted: Boolean = false,
)
