/*
 * Lets the user pick the business currency and date format, and add or delete custom currencies.
 * General preferences load in a LaunchedEffect keyed on the business id, and a loading line shows
 * until they arrive. Chip picks change only the local copy until Save. Save and Delete set a
 * shared saving flag and run in a coroutine through the two suspend helpers at the end; these show
 * a toast on success, write failures into the error state passed in by the settings screen, and
 * clear the flag. Adding a currency runs in the click itself.
 */
package com.evvetro.pos.ui.settings

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.CurrencyDefinition
import com.evvetro.pos.data.repository.GeneralPreferences
import com.evvetro.pos.data.repository.SettingsRepository
import com.evvetro.pos.data.repository.SettingsSaveResult
import com.evvetro.pos.util.BusinessFormatting
import kotlinx.coroutines.launch

/** General tab: business currency and date format, plus custom currencies (add and delete). */
@Composable
internal fun GeneralSettingsSection(repository: SettingsRepository, session: AuthSession, error: MutableState<String?>) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Set before each launched save or delete and cleared by the helper, so the Save and Delete
    // buttons stay disabled while one runs.
    val saving = remember { mutableStateOf(false) }
    var general by remember { mutableStateOf<GeneralPreferences?>(null) }
    // Re-read and re-sorted by code after each delete and each successful add, so new and removed
    // currencies show at once.
    fun loadCurrencies() = repository.availableCurrencies(session.businessId).sortedWith(GeneralDesktopParityCurrencyComparator())
    var currencies by remember { mutableStateOf(loadCurrencies()) }
    // Restarts when the business id changes and loads the general preferences for that business.
    LaunchedEffect(session.businessId) { general = repository.generalPreferences(session.businessId) }
    SettingsSectionCard("Currency and dates") {
        // Reading the state into a local lets the non-null smart cast hold for the rest of the
        // block.
        val current = general
        if (current == null) {
            Text("Loading…")
        } else {
            // Each chip replaces the draft with a copy; nothing is stored until Save.
            SettingsChoiceChips("Currency", currencies.map { it.code to it.label }, current.currencyCode) {
                general = current.copy(currencyCode = it)
            }
            SettingsChoiceChips("Date format", BusinessFormatting.supportedDateFormats.map { it to it }, current.dateFormat) {
                general = current.copy(dateFormat = it)
            }
            // The coroutine gets the draft as it was at the click, so a chip changed while the
            // save runs is not part of that save.
            Button(
                enabled = !saving.value,
                onClick = {
                    error.value = null
                    saving.value = true
                    scope.launch { saveGeneralPreferencesAndReport(repository, session.businessId, current, context, error, saving) }
                },
            ) { Text("Save general settings") }
        }
    }
    val code = remember { mutableStateOf("") }
    val name = remember { mutableStateOf("") }
    val symbol = remember { mutableStateOf("") }
    SettingsSectionCard("Custom currencies") {
        // Only currencies marked custom get a Delete button.
        currencies.filter { it.isCustom }.forEach { currency ->
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(currency.label, Modifier.weight(1f))
                OutlinedButton(
                    enabled = !saving.value,
                    onClick = {
                        error.value = null
                        saving.value = true
                        scope.launch {
                            deleteSelectedCustomCurrency(repository, session.businessId, currency, context, error, saving)
                            // After the delete, both the currency list and the general preferences
                            // are re-read, so the chips and the selected code show what the
                            // repository now holds.
                            currencies = loadCurrencies()
                            general = repository.generalPreferences(session.businessId)
                        }
                    },
                ) { Text("Delete") }
            }
        }
        SettingsTextField("Currency code", code)
        SettingsTextField("Currency name", name)
        SettingsTextField("Symbol", symbol)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Runs the add synchronously. On success the error becomes null, the three fields
            // clear and the list reloads. On failure the typed values stay so they can be
            // corrected.
            Button(onClick = {
                error.value = settingsResultMessage(
                    context,
                    repository.addCustomCurrency(session.businessId, code.value, name.value, symbol.value),
                    "Custom currency added",
                )
                if (error.value == null) {
                    code.value = ""
                    name.value = ""
                    symbol.value = ""
                    currencies = loadCurrencies()
                }
            }) { Text("Add currency") }
        }
    }
}

/**
 * Sorts currencies by code in plain, case-sensitive string order: "EUR" comes before "USD", and
 * upper-case codes come before lower-case ones.
 */
private class GeneralDesktopParityCurrencyComparator : Comparator<CurrencyDefinition> {
    override fun compare(
        left: CurrencyDefinition,
        right: CurrencyDefinition,
    ): Int = compareValues(left.code, right.code)
}

/** Save general settings and report result. */
private suspend fun saveGeneralPreferencesAndReport(
    repository: SettingsRepository,
    businessId: String,
    current: GeneralPreferences,
    context: Context,
    error: MutableState<String?>,
    saving: MutableState<Boolean>,
) {
    // Success shows a toast and leaves the error as the click cleared it. An Error puts its
    // message in the shared error state.
    when (val saveResult = repository.saveGeneralPreferences(businessId, current)) {
        SettingsSaveResult.Success -> Toast.makeText(context, "General settings saved", Toast.LENGTH_SHORT).show()
        is SettingsSaveResult.Error -> error.value = saveResult.message
    }
    // Cleared on both paths, so the Save and Delete buttons enable again.
    saving.value = false
}

/** Deletes the selected custom currency and reports the result. */
private suspend fun deleteSelectedCustomCurrency(
    repository: SettingsRepository,
    businessId: String,
    selected: CurrencyDefinition,
    context: Context,
    error: MutableState<String?>,
    saving: MutableState<Boolean>,
) {
    // Deletes by code only; the caller refreshes the list and the preferences after this returns.
    when (val result = repository.deleteCustomCurrency(businessId, selected.code)) {
        SettingsSaveResult.Success -> Toast.makeText(context, "Custom currency deleted", Toast.LENGTH_SHORT).show()
        is SettingsSaveResult.Error -> error.value = result.message
    }
    saving.value = false
}
