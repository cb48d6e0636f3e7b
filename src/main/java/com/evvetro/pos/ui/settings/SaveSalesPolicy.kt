package com.evvetro.pos.ui.settings

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.SalesPolicyPreferences
import com.evvetro.pos.data.repository.SettingsRepository
import com.evvetro.pos.data.repository.SettingsSaveResult

private suspend fun saveSalesPolicy(repository: SettingsRepository, session: AuthSession, context: Context, salesTaxPercentText: MutableState<String>, savedSalesPolicy: MutableState<SalesPolicyPreferences>, salesPolicyChangedRemotely: MutableState<Boolean>, error: MutableState<String>, salesPolicy: MutableState<SalesPolicyPreferences>, salesPolicyBusy: MutableState<Boolean>) {
    // Accepts a comma as the decimal separator, so " 7,5 " parses as 7.5.
    val parsedTax = salesTaxPercentText.value.trim().replace(',', '.').toDoubleOrNull()
    val remoteSalesPolicy = repository.salesPolicyPreferences(session.businessId)

    // If the stored policy no longer matches the copy loaded earlier, nothing is validated or
    // saved; only the conflict flag is raised.
    if (remoteSalesPolicy != savedSalesPolicy.value) {
        salesPolicyChangedRemotely.value = true
    } else if (parsedTax == null || !parsedTax.isFinite() || parsedTax < 0 || parsedTax > 100) {
        error.value = "Tax must be between 0 and 100%."
    } else {
        // The parsed tax is written into the local policy before saving, so it is kept even if the
        // save fails.
        salesPolicy.value = salesPolicy.value.copy(defaultTaxPercent = parsedTax)

        val result = repository.saveSalesPolicyPreferences(session.businessId, salesPolicy.value)
        when (result) {
            SettingsSaveResult.Success -> {
                reloadSalesPolicy(repository, session, savedSalesPolicy, salesPolicy, salesTaxPercentText, salesPolicyChangedRemotely)

                Toast.makeText(context, "Sales & approval settings saved", Toast.LENGTH_SHORT).show()
            }
            is SettingsSaveResult.Error -> error.value = result.message
        }
    }

    // Cleared on every path: conflict, invalid tax, success and error.
    salesPolicyBusy.value = false
}
