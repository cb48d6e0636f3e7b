/*
 * Wraps the branch management refresh in a no-argument callback, so each invocation repeats the
 * refresh with the same captured states.
 */
package com.evvetro.pos.ui.settings

import androidx.compose.runtime.MutableState
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.BranchAdministrationSnapshot
import com.evvetro.pos.data.repository.CloudSyncRepository
import kotlinx.coroutines.CoroutineScope

/**
 * Session may be null here, while the suspend actions that call the refresh directly hold a
 * non-null one.
 */
internal fun businessBranchManagementRefreshAction(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    repository: CloudSyncRepository,
    session: AuthSession?,
    snapshot: MutableState<BranchAdministrationSnapshot?>,
    message: MutableState<String?>,
): () -> Unit = {
    businessBranchManagementRefresh(
        scope,
        loading,
        repository,
        session,
        snapshot,
        message,
    )
}
