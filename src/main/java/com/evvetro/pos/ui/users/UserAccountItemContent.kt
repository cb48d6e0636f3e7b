package com.evvetro.pos.ui.users

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.UserAccountSnapshot

/**
 * Renders the account card at one list index. A tap starts editing only when the check below
 * passes; otherwise it does nothing.
 */
private class UserAccountItemContent(
    private val items: List<UserAccountSnapshot>,
    private val session: AuthSession,
    private val compact: Boolean,
    private val canManage: Boolean,
    private val canCustomizeAccess: Boolean,
    private val editingUserId: MutableState<String?>
) {
    @Composable
    fun Content(scope: LazyItemScope, index: Int) {
        // Throws IndexOutOfBoundsException when index is outside items.
        val snapshot = items[index]
        UserAccountCard(
            snapshot,
            session.userId,
            compact,
            // Admin accounts are only editable by users who may customize access.
            { if (canManage && (canCustomizeAccess || !snapshot.user.role.equals("ADMIN", ignoreCase = true))) editingUserId.value = snapshot.user.id }
        )
    }
}
