package com.evvetro.pos.data.repository

import android.content.BroadcastReceiver
import kotlin.jvm.internal.Ref

internal class UsbReceiverUnregisterTask(
    private val finished: Ref.BooleanRef,
    private val repository: ThermalPrinterRepository,
    private val receiver: Ref.ObjectRef<BroadcastReceiver?>,
) : Runnable {

    override fun run() {
        // The flag is set before unregistering, so later runs skip this block, even when the
        // receiver reference is null.
        if (!finished.element) {
            finished.element = true
            try {
                repository.context.unregisterReceiver(receiver.element ?: return)
            } catch (e: Exception) {
                // The receiver may already be unregistered.
            }
        }
    }
}
