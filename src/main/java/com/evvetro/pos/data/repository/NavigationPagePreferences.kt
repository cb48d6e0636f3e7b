/*
 * Stores which navigation routes show and in what order; by default it holds all thirteen routes.
 */
package com.evvetro.pos.data.repository

data class NavigationPagePreferences(
    val routes: List<String> = defaultRoutes,
) {
    companion object {
        val defaultRoutes = listOf(
            "dashboard",
            "analytics",
            "expenses",
            "sales",
            "history",
            "customers",
            "credit",
            "suppliers",
            "inventory",
            "reports",
            "settings",
            "audit",
            "users",
        )

        /**
         * The same thirteen keys as defaultRoutes, held as a set without order.
         */
        val allowedRoutes = defaultRoutes.toSet()
    }
}
