package com.evvetro.pos.ui.settings

/** Default lazy list item function: returns null for every item. */
internal val SettingsItemsDefaultKey: (Any?) -> Any? = { null }
