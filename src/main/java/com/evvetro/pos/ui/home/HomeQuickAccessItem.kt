/*
 * Emits one lazy-list item per quick-access module, each drawn by ModuleCard at a shared width.
 */
package com.evvetro.pos.ui.home

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

// One fixed-width card per quick-access module.
internal fun LazyListScope.homeQuickAccessItems(
    items: List<QuickModule>,
    moduleWidth: Dp
) {
    // With no key argument, items are identified by their list position.
    items(items) { module ->
        ModuleCard(module, Modifier.width(moduleWidth))
    }
}
