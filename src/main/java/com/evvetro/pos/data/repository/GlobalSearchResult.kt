/*
 * Describes one global search hit, tagged by its type; secondaryId stays null unless set.
 */
package com.evvetro.pos.data.repository

data class GlobalSearchResult(
    val type: GlobalSearchType,
    val id: String,
    val title: String,
    val detail: String,
    val routeKey: String,
    val secondaryId: String? = null,
)
