/*
 * Holds one selectable permission: its key, its display label and the name of its group.
 */
package com.evvetro.pos.ui.users

internal data class PermissionOption(val key: String, val label: String, val group: String)
