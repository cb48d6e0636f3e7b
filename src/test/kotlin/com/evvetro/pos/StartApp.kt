package com.evvetro.pos

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import com.evvetro.pos.data.repository.CloudStandIn
import com.google.mlkit.common.internal.CommonComponentRegistrar
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.google.mlkit.vision.common.internal.VisionCommonRegistrar
import java.io.File
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README "Start"): the cloud stand-in is started, MainActivity is launched under
 * Robolectric through the app's own application class, and what it shows is saved as a PNG to the
 * path in the system property start.screenshot (default target/start-screenshot.png).
 * Run with `mvn -B test -Dtest=StartApp`; its name keeps it out of the test suite.
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h768dp")
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        // Robolectric starts no manifest content provider: this stands in for ML Kit's init provider.
        MlKitContext.initializeIfNeeded(compose.activity, listOf(CommonComponentRegistrar(), VisionCommonRegistrar()))
        compose.waitUntil(30_000) { compose.onAllNodes(hasText("Register a new business")).fetchSemanticsNodes().isNotEmpty() }
        val file = File(System.getProperty("start.screenshot") ?: "target/start-screenshot.png").absoluteFile
        file.parentFile?.mkdirs()
        val bitmap = compose.onRoot().captureToImage().asAndroidBitmap()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("EvveTro POS started (${compose.activity.application.javaClass.simpleName}); screenshot: $file")
    }

    companion object {
        private lateinit var standIn: CloudStandIn

        @BeforeClass @JvmStatic
        fun startStandIn() {
            standIn = CloudStandIn.start()
        }

        @AfterClass @JvmStatic
        fun stopStandIn() = standIn.stop()
    }
}
