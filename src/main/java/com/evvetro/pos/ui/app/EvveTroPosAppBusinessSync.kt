/*
 * Collects emitted business ids and requests cloud auto-sync only when an id matches this
 * collector's business.
 */
package com.evvetro.pos.ui.app

import kotlinx.coroutines.flow.FlowCollector

internal class EvveTroPosAppBusinessSync(
    private val businessId: String,
    private val services: AppServices,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Ids of other businesses are ignored without any cloud call.
        if (value == businessId) {
            services.cloud.autoSyncIfEnabled(businessId)
        }
    }
}
