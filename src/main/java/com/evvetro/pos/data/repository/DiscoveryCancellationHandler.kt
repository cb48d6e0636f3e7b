package com.evvetro.pos.data.repository

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.os.Handler
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

/**
 * Cancellation callback for discovery; the cause is ignored and every invocation leads to the same
 * cleanup.
 */
internal class DiscoveryCancellationHandler(
    private val handler: Handler,
    private val finished: Ref.BooleanRef,
    private val bluetoothAdapter: BluetoothAdapter,
    private val repository: ThermalPrinterRepository,
    private val receiver: Ref.ObjectRef<BroadcastReceiver?>,
    private val continuation: CancellableContinuation<PrinterActionResult>,
    private val found: LinkedHashMap<String, BluetoothPrinterDevice>,
) : (Throwable?) -> Unit {

    override fun invoke(cause: Throwable?) {
        // Posting moves the cleanup onto the handler's thread instead of the thread that called
        // invoke.
        handler.post(
            DiscoveryCancellationTask(
                finished = finished,
                bluetoothAdapter = bluetoothAdapter,
                repository = repository,
                receiver = receiver,
                continuation = continuation,
                found = found,
            ),
        )
    }
}
