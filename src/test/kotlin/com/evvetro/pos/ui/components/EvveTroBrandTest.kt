/*
 * Renders EvveTroBrand with a subtitle, checks that the product icon and the subtitle are
 * displayed, and verifies that clicking the subtitle reveals text containing "Version 1.0".
 */
package com.evvetro.pos.ui.components

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.assertIsDisplayed
import com.evvetro.pos.ui.theme.EvveTroPOSTheme
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EvveTroBrandTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun brandShowsTheProductIconAndOpensAbout() {
        compose.setContent {
            EvveTroPOSTheme(darkTheme = false) { EvveTroBrand(subtitle = "Sign in") }
        }
        compose.onNodeWithContentDescription("EvveTro POS product icon").assertIsDisplayed()
        compose.onNodeWithText("Sign in").assertIsDisplayed()
        // The subtitle text acts as the click target that opens the about content checked on the
        // next line.
        compose.onNodeWithText("Sign in").performClick()
        compose.onNodeWithText("Version 1.0", substring = true).assertIsDisplayed()
    }
}
