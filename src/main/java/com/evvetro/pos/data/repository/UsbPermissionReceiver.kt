package com.evvetro.pos.data.repository

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

internal class UsbPermissionReceiver(
    private val device: UsbDevice,
    private val finished: Ref.BooleanRef,
    private val repository: ThermalPrinterRepository,
    private val receiver: Ref.ObjectRef<BroadcastReceiver?>,
    private val continuation: CancellableContinuation<PrinterActionResult>,
) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // Only the custom permission action is handled; every other broadcast is dropped.
        if (intent == null || intent.action != "com.evvetro.pos.action.USB_PRINTER_PERMISSION") return

        // API 33 and later use the typed extra lookup; earlier versions need the deprecated
        // overload.
        val permissionDevice: UsbDevice? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(UsbManager.EXTRA_DEVICE, UsbDevice::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra(UsbManager.EXTRA_DEVICE)
        }
        // Results for other USB devices are ignored, and so is an intent with no device extra,
        // because null never equals deviceName.
        if (permissionDevice?.deviceName != device.deviceName) return

        // A missing grant extra counts as a denial.
        val granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
        finishUsbPermissionRequest(
            finished = finished,
            repository = repository,
            receiver = receiver,
            continuation = continuation,
            result = if (granted) {
                PrinterActionResult.Success("USB printer access granted.")
            } else {
                PrinterActionResult.Error("USB printer access was denied.")
            },
        )
    }
}
