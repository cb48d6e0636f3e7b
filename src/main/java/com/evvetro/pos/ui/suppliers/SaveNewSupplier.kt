/*
 * Adds a new supplier through the repository, using the session's business and user ids and the
 * form's current field values. A saved result hands the new supplier's id to onSaved. An error
 * result puts its message into errorState. Any other result is ignored.
 */
package com.evvetro.pos.ui.suppliers

import androidx.compose.runtime.MutableState
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.SupplierActionResult
import com.evvetro.pos.data.repository.SupplierRepository

internal suspend fun saveNewSupplier(
    repository: SupplierRepository,
    session: AuthSession,
    onSaved: (String) -> Unit,
    nameState: MutableState<String>,
    phoneState: MutableState<String>,
    emailState: MutableState<String>,
    addressState: MutableState<String>,
    contactPersonState: MutableState<String>,
    noteState: MutableState<String>,
    errorState: MutableState<String>,
    busyState: MutableState<Boolean>
) {
    when (
        val result = repository.addSupplier(
            session.businessId,
            session.userId,
            nameState.value,
            phoneState.value,
            emailState.value,
            addressState.value,
            contactPersonState.value,
            noteState.value
        )
    ) {
        is SupplierActionResult.SupplierSaved -> onSaved(result.supplier.id)
        is SupplierActionResult.Error -> errorState.value = result.message
        else -> Unit
    }
    // Cleared only after the result is handled, so onSaved or the error update runs while the busy
    // flag is still set.
    busyState.value = false
}
