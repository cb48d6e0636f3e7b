/*
 * Represents printer connection state: disconnected, connecting to or connected to a named
 * printer, or an error with its message.
 */
package com.evvetro.pos.data.repository

sealed interface PrinterConnectionState {
    data object Disconnected : PrinterConnectionState
    data class Connecting(val printerName: String) : PrinterConnectionState
    data class Connected(val printerName: String) : PrinterConnectionState
    data class Error(val message: String) : PrinterConnectionState
}
