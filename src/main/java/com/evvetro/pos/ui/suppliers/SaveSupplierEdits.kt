/*
 * Updates an existing supplier, including its active flag, from the form's current field values. A
 * saved result calls onSaved with no argument. An error result puts its message into errorState.
 * Any other result is ignored.
 */
package com.evvetro.pos.ui.suppliers

import androidx.compose.runtime.MutableState
import com.evvetro.pos.data.local.entity.SupplierEntity
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.SupplierActionResult
import com.evvetro.pos.data.repository.SupplierRepository

internal suspend fun saveSupplierEdits(
    repository: SupplierRepository,
    session: AuthSession,
    supplier: SupplierEntity,
    onSaved: () -> Unit,
    nameState: MutableState<String>,
    phoneState: MutableState<String>,
    emailState: MutableState<String>,
    addressState: MutableState<String>,
    contactPersonState: MutableState<String>,
    noteState: MutableState<String>,
    activeState: MutableState<Boolean>,
    errorState: MutableState<String>,
    busyState: MutableState<Boolean>
) {
    // The id arguments go business, supplier, then user, unlike addSupplier, which takes business
    // then user.
    when (
        val result = repository.updateSupplier(
            session.businessId,
            supplier.id,
            session.userId,
            nameState.value,
            phoneState.value,
            emailState.value,
            addressState.value,
            contactPersonState.value,
            noteState.value,
            activeState.value
        )
    ) {
        is SupplierActionResult.SupplierSaved -> onSaved()
        is SupplierActionResult.Error -> errorState.value = result.message
        else -> Unit
    }
    // Cleared only after the result is handled, so onSaved or the error update runs while the busy
    // flag is still set.
    busyState.value = false
}
