/*
 * Runs the Python server script as a child process for tests and points the app at it. start()
 * launches the script on port 0 and polls its log for a READY line giving the base URL and state
 * directory. It then loads that directory's PKCS12 trust store into the default HttpsURLConnection
 * socket factory and sets the evvetro.cloud.base_url system property. Each instance runs admin
 * commands as separate script runs on the same state directory and reads one-time codes from its
 * outbox log. stop() ends the server, deletes its temporary directory and clears the property.
 */
package com.evvetro.pos.data.repository

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import java.io.File
import java.nio.file.Files
import java.security.KeyStore
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The cloud stand-in (stubs/cloud_server.py) as a subprocess: started on a free port, trusted
 * through its trust store, and pointed at through evvetro.cloud.base_url.
 */
class CloudStandIn private constructor(private val process: Process, val stateDir: File) {

    /** The newest code the stand-in "e-mailed" to this address for this purpose. */
    fun lastCode(email: String, purpose: String): String =
        File(stateDir, "outbox.log").readLines()
            .last { "to=$email " in it && "purpose=$purpose " in it }
            .let { Regex("code=(\\d+)").find(it)!!.groupValues[1] }

    /**
     * Returns the last line the admin command prints, which callers use as the link code.
     */
    fun makeLinkCode(cloudBusinessId: String): String = admin("--make-link-code", cloudBusinessId)

    /**
     * Returns the last printed line, which tests compare with the backup id listed to the app.
     */
    fun addBackup(cloudBusinessId: String, file: File): String = admin("--add-backup", cloudBusinessId, file.path)

    /**
     * Runs the script once more against the same state directory, with stderr merged into stdout.
     * A non-zero exit throws IllegalStateException with the full output as its message.
     */
    private fun admin(vararg args: String): String {
        val run = ProcessBuilder(listOf("python3", SCRIPT, "--state-dir", stateDir.path) + args).redirectErrorStream(true).start()
        // All output is read before waitFor, so the child cannot block on a full pipe.
        val output = run.inputStream.bufferedReader().readText().trim()
        check(run.waitFor() == 0) { output }
        return output.lines().last()
    }

    fun stop() {
        // Waiting for the exit ensures the server is no longer writing before its files are
        // deleted.
        process.destroy()
        process.waitFor()
        // stateDir is the state folder inside the temporary directory; deleting the parent also
        // removes server.log.
        stateDir.parentFile.deleteRecursively()
        System.clearProperty("evvetro.cloud.base_url")
    }

    companion object {
        private const val SCRIPT = "stubs/cloud_server.py"

        /** Robolectric's active network reports internet, which the app checks before calling the cloud. */
        fun goOnline(context: Context) {
            val manager = context.getSystemService(ConnectivityManager::class.java)!!
            val online = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
            // The capabilities are attached to whichever network is active.
            shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, online)
        }

        fun start(): CloudStandIn {
            val stateDir = Files.createTempDirectory("cloud-stand-in").toFile()
            val log = File(stateDir, "server.log")
            // Port 0 lets the server pick a free port. Its output goes to server.log in the
            // temporary directory, and its state goes to the state subfolder.
            val process = ProcessBuilder("python3", SCRIPT, "--port", "0", "--state-dir", File(stateDir, "state").path)
                .redirectErrorStream(true).redirectOutput(log).start()
            val deadline = System.currentTimeMillis() + 30_000
            var ready: String? = null
            // Polls every 100 ms for up to 30 seconds, and stops early if the process exits.
            while (ready == null && System.currentTimeMillis() < deadline && process.isAlive) {
                ready = log.takeIf { it.exists() }?.readLines()?.firstOrNull { it.startsWith("READY ") }
                if (ready == null) Thread.sleep(100)
            }
            checkNotNull(ready) { "The cloud stand-in did not start: ${log.readText()}" }
            val (_, baseUrl, state) = ready.split(" ")
            val trustStore = KeyStore.getInstance("PKCS12").apply {
                File(state, "truststore.p12").inputStream().use { load(it, "changeit".toCharArray()) }
            }
            val trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(trustStore) }
            // This is process-wide, so every later HttpsURLConnection trusts only the certificates
            // in this store.
            HttpsURLConnection.setDefaultSSLSocketFactory(
                SSLContext.getInstance("TLS").apply { init(null, trust.trustManagers, null) }.socketFactory
            )
            System.setProperty("evvetro.cloud.base_url", baseUrl)
            return CloudStandIn(process, File(state))
        }
    }
}
