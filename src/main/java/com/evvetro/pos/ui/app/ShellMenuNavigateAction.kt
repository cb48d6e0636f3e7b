package com.evvetro.pos.ui.app

/**
 * Navigates by the route's key rather than the route object.
 */
private class ShellMenuNavigateAction(private val onNavigate: (String) -> Unit, private val route: ShellRoute) : () -> Unit {
    override fun invoke() = onNavigate(route.key)
}
