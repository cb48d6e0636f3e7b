/*
 * Push result: lists of accepted entries and server conflicts, plus the server's current cursor.
 */
package com.evvetro.pos.data.cloud

data class CloudPushResponse(
    val accepted: List<CloudAccepted>,
    val conflicts: List<CloudServerConflict>,
    val serverCursor: Long,
)
