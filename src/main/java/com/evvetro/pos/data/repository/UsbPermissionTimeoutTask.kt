package com.evvetro.pos.data.repository

import android.content.BroadcastReceiver
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

/**
 * Posted as the permission time limit; it reports an error through the same finish call as the
 * receiver, with the same shared flag.
 */
internal class UsbPermissionTimeoutTask(
    private val finished: Ref.BooleanRef,
    private val repository: ThermalPrinterRepository,
    private val receiver: Ref.ObjectRef<BroadcastReceiver?>,
    private val continuation: CancellableContinuation<PrinterActionResult>,
) : Runnable {

    override fun run() {
        finishUsbPermissionRequest(
            finished = finished,
            repository = repository,
            receiver = receiver,
            continuation = continuation,
            result = PrinterActionResult.Error(
                "USB permission request timed out. Disconnect/reconnect the printer and try again.",
            ),
        )
    }
}
