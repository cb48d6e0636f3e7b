package com.evvetro.pos.ui.settings

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.SecurityChangeForm
import com.evvetro.pos.data.repository.SettingsRepository
import com.evvetro.pos.data.repository.SettingsSaveResult

private suspend fun changeOwnSecurity(repository: SettingsRepository, session: AuthSession, context: Context, onPasswordChanged: () -> Unit, currentCredential: MutableState<String>, newPassword: MutableState<String>, confirmPassword: MutableState<String>, newPin: MutableState<String>, removePin: MutableState<Boolean>, showCurrent: MutableState<Boolean>, showNewPassword: MutableState<Boolean>, showConfirm: MutableState<Boolean>, showPin: MutableState<Boolean>, error: MutableState<String>, securityBusy: MutableState<Boolean>) {
    val result = repository.changeOwnSecurity(
        SecurityChangeForm(
            userId = session.userId,
            currentCredential = currentCredential.value,
            newPassword = newPassword.value,
            confirmPassword = confirmPassword.value,
            newPin = newPin.value,
            removePin = removePin.value,
        )
    )
    when (result) {
        SettingsSaveResult.Success -> {
            // Read before the fields are cleared below; a blank new password means the password
            // was not changed.
            val passwordChanged = newPassword.value.isNotBlank()
            // After success, every typed secret is cleared and all visibility toggles are turned
            // off; on error the entries are kept.
            currentCredential.value = ""
            newPassword.value = ""
            confirmPassword.value = ""
            newPin.value = ""
            removePin.value = false
            showCurrent.value = false
            showNewPassword.value = false
            showConfirm.value = false
            showPin.value = false
            Toast.makeText(
                context,
                if (passwordChanged) "Password changed. Sign in again." else "Login security updated",
                Toast.LENGTH_SHORT,
            ).show()
            // Runs after the toast, and only when a new password was set.
            if (passwordChanged) {
                onPasswordChanged()
            }
        }
        is SettingsSaveResult.Error -> error.value = result.message
    }
    // Cleared after both success and error.
    securityBusy.value = false
}
