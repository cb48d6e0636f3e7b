/*
 * Builds the Finance settings form from the business's finance preferences, which are read once
 * when the section first composes. Every field stays editable text or a state list until Save.
 * Save checks the monthly budget and then each named category budget with Money.parseMinor. Only
 * when all of them parse does it build a FinancePreferences, pass it to the repository and put the
 * text from settingsResultMessage on the message line. Category budgets are listed sorted by name,
 * ignoring case, and are edited as BudgetDraft rows of raw text.
 */
package com.evvetro.pos.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.FinancePreferences
import com.evvetro.pos.data.repository.SettingsRepository
import com.evvetro.pos.util.Money

/** Finance tab: expense warning thresholds, the monthly budget, default categories and category budgets. */
@Composable
internal fun FinanceSettingsSection(repository: SettingsRepository, session: AuthSession) {
    val context = LocalContext.current
    val initial = remember { repository.financePreferences(session.businessId) }
    // Whole-number percents drop their trailing ".0", so 80.0 shows as "80" while 82.5 stays
    // "82.5".
    val warning = remember { mutableStateOf(initial.warningPercent.toString().removeSuffix(".0")) }
    val danger = remember { mutableStateOf(initial.dangerPercent.toString().removeSuffix(".0")) }
    val monthly = remember { mutableStateOf(Money.formatMinorPlain(initial.defaultMonthlyBudgetMinor)) }
    // Categories and budget rows are snapshot state lists, so adding, removing or replacing an
    // element redraws the section.
    val categories = remember { initial.defaultCategories.toMutableStateList() }
    val newCategory = remember { mutableStateOf("") }
    val budgets = remember {
        // Sorting ignores case: keys "Rent" and "fuel" show as fuel, then Rent, although a plain
        // string sort would put Rent first.
        initial.categoryBudgetsMinor.entries.sortedWith(FinanceDesktopParitySortedByComparator())
            .map { BudgetDraft(it.key, Money.formatMinorPlain(it.value)) }
            .toMutableStateList()
    }
    // Holds the error text from the last Save; a successful save sets it to null, which shows
    // nothing.
    var message by remember { mutableStateOf<String?>(null) }
    SettingsSectionCard("Expense thresholds") {
        SettingsTextField("Warning at % of budget", warning, KeyboardType.Decimal)
        SettingsTextField("Danger at % of budget", danger, KeyboardType.Decimal)
        SettingsTextField("Default monthly budget", monthly, KeyboardType.Decimal)
    }
    SettingsSectionCard("Default expense categories") {
        // The loop walks a copy of the list. A name that is in the list twice shows twice, and
        // Remove drops its first occurrence.
        categories.toList().forEach { category ->
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(category, Modifier.weight(1f))
                TextButton(onClick = { categories.remove(category) }) { Text("Remove") }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(newCategory.value, { newCategory.value = it }, Modifier.weight(1f), label = { Text("New category") }, singleLine = true)
            // Blank input adds nothing but still clears the field. Other input is trimmed, so "
            // Fuel " is added as "Fuel", and a name already in the list is added again.
            OutlinedButton(onClick = {
                if (newCategory.value.isNotBlank()) categories.add(newCategory.value.trim())
                newCategory.value = ""
            }) { Text("Add") }
        }
    }
    SettingsSectionCard("Category budgets") {
        budgets.toList().forEachIndexed { index, draft ->
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each keystroke replaces the row at its index with a copy, so the row keeps its
                // place while its text changes.
                OutlinedTextField(draft.category, { budgets[index] = draft.copy(category = it) }, Modifier.weight(1f), label = { Text("Category") }, singleLine = true)
                OutlinedTextField(draft.amount, { budgets[index] = draft.copy(amount = it) }, Modifier.weight(1f), label = { Text("Monthly budget") }, singleLine = true)
                TextButton(onClick = { budgets.removeAt(index) }) { Text("Remove") }
            }
        }
        // New rows start blank. A row whose category stays blank is ignored at save, whatever its
        // amount.
        OutlinedButton(onClick = { budgets.add(BudgetDraft("", "")) }) { Text("Add budget") }
        SettingsMessage(message)
        // Checks run in this order. A blank monthly budget is read as "0", and a monthly budget
        // that does not parse stops the save. After that, the first named category whose amount
        // does not parse stops it, with that category's name in the message.
        Button(onClick = {
            val monthlyMinor = Money.parseMinor(monthly.value.ifBlank { "0" })
            val badBudget = budgets.firstOrNull { it.category.isNotBlank() && Money.parseMinor(it.amount) == null }
            message = when {
                monthlyMinor == null -> "Enter a valid monthly budget."
                // Past both checks every named row's amount parses, so the non-null assertion in
                // the map below holds. Rows sharing a category keep only the last row's amount,
                // and unreadable percents are sent as NaN.
                badBudget != null -> "Enter a valid budget for ${badBudget.category}."
                else -> settingsResultMessage(
                    context,
                    repository.saveFinancePreferences(
                        session.businessId,
                        FinancePreferences(
                            warningPercent = warning.value.trim().toDoubleOrNull() ?: Double.NaN,
                            dangerPercent = danger.value.trim().toDoubleOrNull() ?: Double.NaN,
                            defaultMonthlyBudgetMinor = monthlyMinor,
                            categoryBudgetsMinor = budgets.filter { it.category.isNotBlank() }
                                .associate { it.category to Money.parseMinor(it.amount)!! },
                            defaultCategories = categories.toList(),
                        ),
                    ),
                    "Finance settings saved",
                )
            }
        }) { Text("Save finance settings") }
    }
}

/**
 * Orders map entries by lower-cased key for any value type. Keys that differ only in case compare
 * equal, and the stable sortedWith keeps their original order.
 */
class FinanceDesktopParitySortedByComparator<T> : Comparator<Map.Entry<String, T>> {
    override fun compare(
        left: Map.Entry<String, T>,
        right: Map.Entry<String, T>,
    ): Int = compareValues(left.key.lowercase(), right.key.lowercase())
}

/**
 * One editable category budget row. The amount stays raw text until Save parses it, so a
 * half-typed value is kept while editing.
 */
private data class BudgetDraft(val category: String, val amount: String)
