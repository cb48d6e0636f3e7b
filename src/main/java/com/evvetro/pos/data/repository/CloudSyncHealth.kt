/*
 * Enumerates the possible cloud sync states, from local-only through conflict.
 */
package com.evvetro.pos.data.repository

enum class CloudSyncHealth {
    LOCAL_ONLY,
    CONNECTED_NEVER_SYNCED,
    UP_TO_DATE,
    PENDING,
    OFFLINE,
    RETRYING,
    CONFLICT
}
