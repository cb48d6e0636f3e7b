package com.evvetro.pos.ui.app

import androidx.compose.runtime.MutableState
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.BranchAccessContext
import com.evvetro.pos.data.repository.BranchAccessRepository

/**
 * Switches the session to the business-wide view or a single branch, then publishes the new
 * context and session.
 */
private suspend fun switchBranch(
    value: String,
    branchAccessRepository: BranchAccessRepository,
    session: AuthSession,
    onBranchSessionChanged: (AuthSession) -> Unit,
    branchContext: MutableState<BranchAccessContext?>,
    branchError: MutableState<String?>,
) {
    // Any exception from switchView lands in onFailure, so a failed switch only sets branchError
    // and leaves branchContext and the session unchanged.
    runCatching {
        // "__ALL__" selects the business-wide view instead of a single branch.
        if (value == "__ALL__") {
            branchAccessRepository.switchView(
                businessId = session.businessId,
                userId = session.userId,
                role = session.role,
                viewScope = "all",
                businessOwner = session.isBusinessOwner,
            )
        } else {
            // Any value other than "__ALL__" is passed through as a branch id.
            branchAccessRepository.switchView(
                businessId = session.businessId,
                userId = session.userId,
                role = session.role,
                viewScope = "branch",
                branchId = value,
                businessOwner = session.isBusinessOwner,
            )
        }
    }.onSuccess { context ->
        branchContext.value = context
        // Only the visibility and view fields are replaced; all other session fields are copied
        // unchanged.
        onBranchSessionChanged(
            session.copy(
                businessWideBranchAccess = context.businessWideVisibility,
                visibleBranchIds = context.visibleBranchIds,
                operationalBranchIds = context.operationalBranchIds,
                activeBranchId = context.activeBranchId,
                branchViewScope = context.viewScope,
                viewBranchId = context.viewBranchId,
            ),
        )
    }.onFailure { error ->
        branchError.value = error.message ?: "Branch could not be changed."
    }
}
