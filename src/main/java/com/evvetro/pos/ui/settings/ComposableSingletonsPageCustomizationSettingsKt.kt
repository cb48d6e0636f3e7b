/*
 * Holds four shared composable lambdas, each showing one Text inside a RowScope, so callers can
 * pass the same instance as row content instead of building a new lambda.
 */
package com.evvetro.pos.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsPageCustomizationSettingsKt {
  /**
   * The Unicode escape renders an upward arrow glyph; downArrow uses the downward one.
   */
  public val upArrow: @Composable RowScope.() -> Unit = {
    Text(text = "\u2191")
  }

  public val downArrow: @Composable RowScope.() -> Unit = {
    Text(text = "\u2193")
  }

  public val resetButtonText: @Composable RowScope.() -> Unit = {
    Text(text = "Reset")
  }

  public val saveButtonText: @Composable RowScope.() -> Unit = {
    Text(text = "Save")
  }
}
