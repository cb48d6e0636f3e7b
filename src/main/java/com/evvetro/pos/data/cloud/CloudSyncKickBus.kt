/*
 * Broadcasts business ids that request a sync to any collector of requests. Blank ids are ignored.
 * The 64-slot buffer with DROP_OLDEST means tryEmit never suspends: a burst overwrites the oldest
 * pending ids instead.
 */
package com.evvetro.pos.data.cloud

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object CloudSyncKickBus {
    private val _requests = MutableSharedFlow<String>(extraBufferCapacity = 64, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val requests: SharedFlow<String> = _requests.asSharedFlow()

    fun request(businessId: String) {
        val id = businessId.trim()
        if (id.isNotBlank()) {
            _requests.tryEmit(id)
        }
    }
}
