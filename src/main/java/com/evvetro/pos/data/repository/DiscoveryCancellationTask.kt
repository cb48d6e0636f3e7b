package com.evvetro.pos.data.repository

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

/**
 * Runs on the handler after cancellation, making the same finishDiscovery call with the state
 * shared with the receiver and timeout.
 */
internal class DiscoveryCancellationTask(
    private val finished: Ref.BooleanRef,
    private val bluetoothAdapter: BluetoothAdapter,
    private val repository: ThermalPrinterRepository,
    private val receiver: Ref.ObjectRef<BroadcastReceiver?>,
    private val continuation: CancellableContinuation<PrinterActionResult>,
    private val found: LinkedHashMap<String, BluetoothPrinterDevice>,
) : Runnable {

    override fun run() {
        finishDiscovery(
            finished = finished,
            bluetoothAdapter = bluetoothAdapter,
            repository = repository,
            receiver = receiver,
            continuation = continuation,
            found = found,
        )
    }
}
