/*
 * Builds a no-argument callback that, each time it is invoked, runs the business administration
 * settings refresh with the captured scope, states, repository and session.
 */
package com.evvetro.pos.ui.settings

import androidx.compose.runtime.MutableState
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.BusinessAdministrationSnapshot
import com.evvetro.pos.data.repository.CloudSyncRepository
import kotlinx.coroutines.CoroutineScope

/**
 * Creating the lambda starts nothing, and a null session is passed through unchanged.
 */
internal fun businessAdministrationSettingsRefreshAction(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    snapshot: MutableState<BusinessAdministrationSnapshot?>,
    error: MutableState<String>,
    repository: CloudSyncRepository,
    session: AuthSession?,
): () -> Unit = {
    businessAdministrationSettingsSectionRefresh(
        scope,
        loading,
        snapshot,
        error,
        repository,
        session,
    )
}
