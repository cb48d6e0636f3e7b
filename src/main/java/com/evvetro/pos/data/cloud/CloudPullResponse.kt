/*
 * One pull result: a list of changes, next and server cursors, and whether more changes remain.
 */
package com.evvetro.pos.data.cloud

data class CloudPullResponse(
    val changes: List<CloudIncomingChange>,
    val nextCursor: Long,
    val serverCursor: Long,
    val hasMore: Boolean,
)
