/*
 * Runs the expense screen under Robolectric with an owner login from SalesTestBed and an
 * ExpenseRepository over the same database. The first save has a category, note and approver but
 * no amount, and must show the amount error. A second save with 25.00 must show a "Reverse" action
 * and the "Expense saved" toast, and today's history must hold one expense of 2,500 minor units.
 * Reversing it through the dialog with a reason and an approver is then awaited in storage and on
 * screen.
 */
package com.evvetro.pos.ui.expenses

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.evvetro.pos.data.repository.ExpenseHistoryPreset
import com.evvetro.pos.data.repository.ExpenseRepository
import com.evvetro.pos.data.repository.LoginResult
import com.evvetro.pos.data.repository.SalesTestBed
import com.evvetro.pos.data.repository.SettingsRepository
import com.evvetro.pos.ui.app.AppRuntimeStore
import com.evvetro.pos.ui.theme.EvveTroPOSTheme
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w900dp-h2400dp")
class ExpenseScreenTest {
    @get:Rule
    val compose = createComposeRule()

    private val bed = SalesTestBed()
    private val context = bed.context
    private val db = bed.db
    private val audit = bed.audit
    private val auth = bed.auth
    private val settings = bed.settings
    /**
     * Built from the bed's DAOs, audit, settings and auth, so the screen and the assertions share
     * one repository.
     */
    private val expenses = ExpenseRepository(db.expenseDao(), db.userDao(), audit, settings, auth)

    @After
    fun close() = db.close()

    @Test
    fun anExpenseWithoutAmountIsRefusedAndAValidOneIsRecordedThenReversed() {
        val session = runBlocking {
            // Seeds the bed and logs in as owner; the cast fails the test if login is refused.
            bed.setUp()
            (auth.login(bed.businessId, "owner", "Secret#123") as LoginResult.Success).session
        }
        compose.setContent {
            EvveTroPOSTheme(darkTheme = false) {
                ExpenseScreen(session, expenses, settings, AppRuntimeStore(), onBack = {})
            }
        }
        // A substring match on the empty-history message, which carries the period after "No
        // expenses in".
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("No expenses in", substring = true)).fetchSemanticsNodes().isNotEmpty() }

        compose.onNodeWithText("Record expense").performClick()
        // Every field except Amount is filled, so the amount check is the only thing that can
        // refuse this save.
        compose.onNodeWithText("Fuel").performClick()
        compose.onNodeWithText("Note").performTextInput("Generator fuel")
        compose.onNodeWithText("Approver username").performTextInput("owner")
        compose.onNodeWithText("Approver PIN or password").performTextInput("2468")
        compose.onNodeWithText("Save expense").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Enter a valid expense amount.")).fetchSemanticsNodes().isNotEmpty() }

        // "25.00" is stored as 2,500 minor units.
        compose.onNodeWithText("Amount").performTextInput("25.00")
        compose.onNodeWithText("Save expense").performClick()
        // A "Reverse" action appearing shows the expense was saved and listed.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Reverse")).fetchSemanticsNodes().isNotEmpty() }
        assertEquals("Expense saved", ShadowToast.getTextOfLatestToast())
        // single() fails the test if the TODAY history holds anything other than one expense.
        val saved = runBlocking { expenses.loadHistory(session.businessId, ExpenseHistoryPreset.TODAY) }.expenses.single()
        assertEquals(2_500L, saved.amountMinor)

        compose.onNodeWithText("Reverse").performClick()
        compose.onNodeWithText("Reason").performTextInput("Entered twice")
        compose.onNodeWithText("Approver username").performTextInput("owner")
        compose.onNodeWithText("Approver PIN or password").performTextInput("2468")
        // Matches the Reverse inside the dialog, so the list's own Reverse action does not make
        // the match ambiguous.
        compose.onNode(hasText("Reverse") and hasAnyAncestor(isDialog())).performClick()
        // Polls the stored status, because the reversal completes asynchronously.
        compose.waitUntil(10_000) { runBlocking { expenses.getExpense(session.businessId, saved.id) }!!.status == "REVERSED" }
        // The screen then shows the reason that was entered, which confirms the reversal reached
        // the UI.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Reversal reason: Entered twice")).fetchSemanticsNodes().isNotEmpty() }
        assertEquals("Expense reversed", ShadowToast.getTextOfLatestToast())
    }
}
