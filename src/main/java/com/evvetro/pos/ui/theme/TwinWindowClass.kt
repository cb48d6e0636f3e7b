/*
 * Width buckets that UiTwinContract.windowClass assigns, ordered from narrowest to widest.
 */
package com.evvetro.pos.ui.theme

enum class TwinWindowClass {
    PHONE,
    TABLET,
    DESKTOP_LIKE,
}
