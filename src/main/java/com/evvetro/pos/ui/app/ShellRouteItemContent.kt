package com.evvetro.pos.ui.app

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// Sidebar rows: one button per route, marked selected when its key is the active route.
internal fun LazyListScope.shellRouteItemContent(
    routes: List<ShellRoute>,
    activeRoute: String,
    onNavigate: (ShellRoute) -> Unit,
    collapsed: MutableState<Boolean>,
) {
    items(routes) { route ->
        val selected = route.key == activeRoute
        val isCollapsed = collapsed.value
        // Keyed on onNavigate and route, so each row keeps the same click lambda across
        // recompositions; changing either key builds a new one.
        val onClick = remember(onNavigate, route) { { onNavigate(route) } }
        ShellRouteButton(
            route = route,
            selected = selected,
            collapsed = isCollapsed,
            onClick = onClick,
        )
    }
}
