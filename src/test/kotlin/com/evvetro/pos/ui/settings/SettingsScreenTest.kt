/*
 * Tests SettingsScreen wired to a SalesTestBed's repositories. It covers a live theme switch,
 * business-profile validation and a sales-policy save that refuses to overwrite changes made
 * elsewhere. show() composes the screen inside a theme driven by the settings repository's
 * appearanceMode flow. It exposes the theme background and the business-name callback, so tests
 * can see effects outside the screen. Each test builds a fresh bed and logs in as the owner, and
 * its database is closed afterwards.
 */
package com.evvetro.pos.ui.settings

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.evvetro.pos.data.cloud.CloudApiClient
import com.evvetro.pos.data.cloud.CloudConnectionStore
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.BackupRepository
import com.evvetro.pos.data.repository.CloudSyncRepository
import com.evvetro.pos.data.repository.LoginResult
import com.evvetro.pos.data.repository.SalesTestBed
import com.evvetro.pos.data.repository.SettingsSaveResult
import com.evvetro.pos.data.repository.ThermalPrinterRepository
import com.evvetro.pos.security.CredentialHasher
import com.evvetro.pos.ui.theme.BrandSurfaceDark
import com.evvetro.pos.ui.theme.EvveTroPOSTheme
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w900dp-h1600dp")
class SettingsScreenTest {
    @get:Rule
    val compose = createComposeRule()

    private val bed = runBlocking { SalesTestBed().setUp() }
    private val store = CloudConnectionStore(bed.context)
    /**
     * Built only because SettingsScreen requires a cloud repository. It uses the bed's DAOs and a
     * default CloudApiClient.
     */
    private val cloud = CloudSyncRepository(
        bed.db.businessDao(), bed.db.cloudSyncDao(), bed.db.tenantResetDao(), store, CloudApiClient(), bed.receipts, bed.settings,
        bed.branches, bed.context,
    )
    /**
     * The cast throws if the owner login fails.
     */
    private val session: AuthSession = runBlocking {
        (bed.auth.login(bed.businessId, "owner", "Secret#123") as LoginResult.Success).session
    }

    @After
    fun close() = bed.db.close()

    /** The screen inside a theme that follows SettingsRepository.appearanceMode as MainActivity does. */
    private fun show(
        onBusinessNameChanged: (String) -> Unit = {},
        background: (Color) -> Unit = {},
        focusSection: String? = null,
    ) {
        compose.setContent {
            // Collecting the flow recomposes the theme as soon as the mode changes. Dark is used
            // only when the mode is exactly "DARK".
            val appearanceMode by bed.settings.appearanceMode.collectAsState()
            EvveTroPOSTheme(darkTheme = appearanceMode == "DARK") {
                // Called on every recomposition, so the test always sees the background currently
                // in use.
                background(MaterialTheme.colorScheme.background)
                SettingsScreen(
                    session = session, adminRepo = bed.settings, printerRepo = ThermalPrinterRepository(bed.context),
                    backupRepo = BackupRepository(bed.context, bed.db, bed.db.businessDao(), bed.db.userDao(), CredentialHasher()),
                    cloudSyncRepo = cloud, receiptSecurityRepo = bed.receipts, auditRepo = bed.audit,
                    focusDevicesOnOpen = false, openTrialPlansOnOpen = false, focusSection = focusSection,
                    onOpenAudit = {}, onSubscriptionStateChange = {}, onBack = {},
                    onBusinessNameChanged = onBusinessNameChanged,
                )
            }
        }
    }

    @Test
    fun darkThemeTakesEffectAtOnce() {
        var background = Color.Unspecified
        show(background = { background = it })
        // The starting theme must not already be dark, or the later assertion would prove nothing.
        assertNotEquals(BrandSurfaceDark, background)

        compose.onNodeWithText("Appearance").performClick()
        compose.onNodeWithText("Dark").performClick()
        compose.waitForIdle()

        // Checks both the stored mode and the colour actually applied, without any restart.
        assertEquals("DARK", bed.settings.appearanceMode.value)
        assertEquals(BrandSurfaceDark, background)
    }

    @Test
    fun businessProfileRefusesABlankNameAndSavesAValidOne() {
        var announced: String? = null
        show(onBusinessNameChanged = { announced = it })
        compose.onNodeWithText("Business Profile").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Corner Shop")).fetchSemanticsNodes().isNotEmpty() }

        // An empty name must be rejected with a message, and the stored name must stay unchanged.
        compose.onNodeWithText("Business name").performTextClearance()
        compose.onNodeWithText("Save business profile").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Enter a valid business name.")).fetchSemanticsNodes().isNotEmpty() }
        assertEquals("Corner Shop", runBlocking { bed.settings.loadBusiness(bed.businessId) }!!.name)

        // The trailing space is trimmed. Both the saved name and the announced name become "Mango
        // Market".
        compose.onNodeWithText("Business name").performTextInput("Mango Market ")
        compose.onNodeWithText("Save business profile").performClick()
        compose.waitUntil(10_000) { announced != null }
        assertEquals("Mango Market", announced)
        assertEquals("Mango Market", runBlocking { bed.settings.loadBusiness(bed.businessId) }!!.name)
    }

    @Test
    fun salesPolicyChangedElsewhereIsNotOverwrittenUntilReloaded() {
        show(focusSection = "SALES")
        compose.onNodeWithText("Sales tax %").assertExists()
        // Saved straight through the repository while the form still holds the old values, as
        // another editor would do.
        val elsewhere = bed.settings.salesPolicyPreferences(bed.businessId).copy(holdExpiryMinutes = 90)
        assertEquals(SettingsSaveResult.Success, bed.settings.saveSalesPolicyPreferences(bed.businessId, elsewhere))

        compose.onNodeWithText("Sales tax %").performTextClearance()
        // Entered with a comma as the decimal mark. The second save stores it as 7.5.
        compose.onNodeWithText("Sales tax %").performTextInput("7,5")
        compose.onNodeWithText("Save sales & approvals").performScrollTo().performClick()
        // The save detects the newer stored values and offers "Reload" instead of writing, so the
        // stored tax stays 0.0.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Reload")).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(0.0, bed.settings.salesPolicyPreferences(bed.businessId).defaultTaxPercent, 0.0)

        // After reloading, the form carries the new hold expiry. The save then writes 7.5 and
        // keeps 90 instead of restoring the stale value.
        compose.onNodeWithText("Reload").performScrollTo().performClick()
        compose.onNodeWithText("Sales tax %").performTextClearance()
        compose.onNodeWithText("Sales tax %").performTextInput("7,5")
        compose.onNodeWithText("Save sales & approvals").performScrollTo().performClick()
        compose.waitUntil(10_000) { bed.settings.salesPolicyPreferences(bed.businessId).defaultTaxPercent == 7.5 }
        assertEquals(90, bed.settings.salesPolicyPreferences(bed.businessId).holdExpiryMinutes)
    }
}
