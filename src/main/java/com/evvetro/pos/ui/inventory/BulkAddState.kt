/*
 * Holds Compose-observable state for bulk product entry, so every assignment recomposes whatever
 * reads that field.
 */
package com.evvetro.pos.ui.inventory

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.evvetro.pos.data.repository.BulkProductValidation

internal class BulkAddState {
    var csvText by mutableStateOf("")
    var validation by mutableStateOf<BulkProductValidation?>(null)
    var busy by mutableStateOf(false)
    var error by mutableStateOf<String?>(null)
    var reason by mutableStateOf("")
    var approverUsername by mutableStateOf("")
    var approverCredential by mutableStateOf("")

    /**
     * Drops the old validation and error so results never carry over to new CSV text.
     */
    fun replaceCsv(text: String) {
        csvText = text
        validation = null
        error = null
    }

    /**
     * Returns false while busy, refusing overlapping work until finishWork clears the flag.
     */
    fun startWork(): Boolean {
        if (busy) return false
        busy = true
        error = null
        return true
    }

    fun finishWork() {
        busy = false
    }
}
