/*
 * Declares an empty final class in the sales UI package, with no members.
 */
package com.evvetro.pos.ui.sales

public final class `SalesCheckoutPanelKt$$ExternalSyntheticBackportWithForwarding0` {
}
