package com.evvetro.pos.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.codescanner.GmsBarcodeScanner
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning
import com.evvetro.pos.util.BarcodeTwinContract

/**
 * Remember the production barcode scanner provided by Google Play services.
 *
 * The returned function launches Google's scanner UI. Values are normalized through
 * [BarcodeTwinContract] before they reach callers; a blank result is reported as an error.
 */
@Composable
fun rememberBarcodeScanner(
    onScanned: (String) -> Unit,
    onError: (String) -> Unit,
): () -> Unit {
    val context = LocalContext.current
    // Listeners read these holders on completion, so they invoke the latest callbacks even though
    // the launcher is remembered only per scanner.
    val currentOnScanned = rememberUpdatedState(onScanned)
    val currentOnError = rememberUpdatedState(onError)
    // Built once and kept stable, so the client below is not recreated on recomposition.
    val options = remember {
        GmsBarcodeScannerOptions.Builder()
            // Every 1D and 2D format the bundled scanner can read.
            .setBarcodeFormats(
                Barcode.FORMAT_EAN_13,
                Barcode.FORMAT_EAN_8,
                Barcode.FORMAT_UPC_A,
                Barcode.FORMAT_UPC_E,
                Barcode.FORMAT_CODE_128,
                Barcode.FORMAT_CODE_39,
                Barcode.FORMAT_CODE_93,
                Barcode.FORMAT_ITF,
                Barcode.FORMAT_CODABAR,
                Barcode.FORMAT_QR_CODE,
                Barcode.FORMAT_DATA_MATRIX,
                Barcode.FORMAT_PDF417,
                Barcode.FORMAT_AZTEC,
            )
            .enableAutoZoom()
            .build()
    }
    val scanner: GmsBarcodeScanner = remember(context, options) { GmsBarcodeScanning.getClient(context, options) }

    // Keyed on scanner, so callers get the same launcher function until the client changes.
    return remember(scanner) {
        {
            scanner.startScan()
                .addOnSuccessListener { barcode ->
                    val value = BarcodeTwinContract.normalize(barcode.rawValue)
                    // A value that is blank after normalizing goes to onError, so onScanned never
                    // receives a blank string.
                    if (value.isBlank()) {
                        currentOnError.value(
                            "The camera found a code but could not read its value. Try again or enter it manually.",
                        )
                    } else {
                        currentOnScanned.value(value)
                    }
                }
                .addOnFailureListener {
                    // The failure cause itself is not shown to the user.
                    currentOnError.value(
                        "Camera scanning is unavailable right now. Check Google Play services, then try again or enter the barcode manually.",
                    )
                }
            // Yields Unit so the launcher matches () -> Unit instead of returning the task from
            // startScan.
            Unit
        }
    }
}
