package com.evvetro.pos.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.CloudSyncRepository

/**
 * Subscription & Devices tab: the licence as the cloud reports it, the business's devices and
 * branch management for the business owner.
 */
@Composable
internal fun BusinessAdministrationSettings(
    session: AuthSession,
    cloudSyncRepo: CloudSyncRepository,
    openTrialPlansOnOpen: Boolean,
    onSubscriptionStateChange: () -> Unit,
) {
    Column { Text("Subscription & Devices") }
}
