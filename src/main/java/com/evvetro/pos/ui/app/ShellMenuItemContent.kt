package com.evvetro.pos.ui.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class ShellMenuItemContent(
    private val items: List<ShellRoute>,
    private val activeRoute: String,
    private val onNavigate: (String) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val route = items[index]
        // A route is marked selected only when its key exactly equals activeRoute, so at most one
        // key matches.
        val selected = route.key == activeRoute
        ShellRouteButton(
            route = route,
            selected = selected,
            false,
            onClick = { onNavigate(route.key) },
        )
    }
}
