package com.evvetro.pos.data.repository

import android.content.BroadcastReceiver
import android.os.Handler
import kotlin.jvm.internal.Ref

internal class UsbReceiverCancellationHandler(
    private val handler: Handler,
    private val finished: Ref.BooleanRef,
    private val repository: ThermalPrinterRepository,
    private val receiver: Ref.ObjectRef<BroadcastReceiver?>,
) : (Throwable?) -> Unit {

    /**
     * Posts the unregister to the handler thread; the cancellation cause is ignored.
     */
    override fun invoke(cause: Throwable?) {
        handler.post(
            UsbReceiverUnregisterTask(
                finished = finished,
                repository = repository,
                receiver = receiver,
            ),
        )
    }
}
