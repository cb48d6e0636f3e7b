/*
 * Sends the form to the repository as a create or an update, passes the result to the caller's
 * callbacks, and then clears the busy flag.
 */
package com.evvetro.pos.ui.users

import androidx.compose.runtime.MutableState
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.UserAccountForm
import com.evvetro.pos.data.repository.UserManagementRepository
import com.evvetro.pos.data.repository.UserSaveResult

internal suspend fun saveUserAccount(
    creating: Boolean,
    repository: UserManagementRepository,
    session: AuthSession,
    form: UserAccountForm,
    onSaved: () -> Unit,
    setOuterError: (String) -> Unit,
    busy: MutableState<Boolean>
) {
    // When creating is true the form goes to createUser, and otherwise the same form goes to
    // updateUser.
    val result = if (creating) {
        repository.createUser(session, form)
    } else {
        repository.updateUser(session, form)
    }
    when (result) {
        is UserSaveResult.Success -> onSaved()
        is UserSaveResult.Error -> setOuterError(result.message)
    }
    // This runs after either a success or an error, so the busy state ends once a result comes
    // back.
    busy.value = false
}
