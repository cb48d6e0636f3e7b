package com.evvetro.pos.data.repository

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

/**
 * Collects discovered devices into the shared map keyed by address, and ends discovery through the
 * same state that the timeout and cancellation paths use.
 */
internal class DiscoveryReceiver(
    private val repository: ThermalPrinterRepository,
    private val found: LinkedHashMap<String, BluetoothPrinterDevice>,
    private val finished: Ref.BooleanRef,
    private val bluetoothAdapter: BluetoothAdapter,
    private val receiver: Ref.ObjectRef<BroadcastReceiver?>,
    private val continuation: CancellableContinuation<PrinterActionResult>,
) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) return
        when (intent.action) {
            BluetoothDevice.ACTION_FOUND -> {
                // From API 33 the typed getParcelableExtra is used; older versions only have the
                // deprecated untyped overload.
                val device: BluetoothDevice? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                }
                if (device != null) {
                    val printerDevice = repository.toPrinterDevice(
                        device = device,
                        isBonded = device.bondState == BluetoothDevice.BOND_BONDED,
                    )
                    // A device reported again overwrites its entry but keeps its first insertion
                    // position in the map.
                    found[printerDevice.address] = printerDevice
                }
            }
            // Hands the map collected so far to finishDiscovery, sharing the finished flag and
            // receiver reference.
            BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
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
    }
}
