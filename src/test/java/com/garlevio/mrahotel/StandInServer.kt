package com.garlevio.mrahotel

import java.io.File
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * The stand-in hotel server (stubs/server) for the tests and the launcher: started once per run on a free
 * port, with the app's server setting (system property mrahotel.server) pointed at it, and stopped when the
 * JVM ends. A server already named by mrahotel.server is used as it is.
 */
object StandInServer {
    /** What the server printed, e.g. the OTP lines that stand in for an SMS. */
    val console = CopyOnWriteArrayList<String>()

    val url: String by lazy {
        System.getProperty("mrahotel.server") ?: start()
    }

    private fun start(): String {
        val port = ServerSocket(0).use { it.localPort }
        val dir = generateSequence(File("").absoluteFile) { it.parentFile }
            .map { File(it, "stubs/server") }.first { File(it, "server.js").exists() }
        val process = ProcessBuilder("node", "server.js").directory(dir).redirectErrorStream(true)
            .apply { environment()["PORT"] = port.toString() }.start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val ready = CountDownLatch(1)
        thread(isDaemon = true) {
            process.inputStream.bufferedReader().forEachLine {
                console += it
                if (it.startsWith("listening on")) ready.countDown()
            }
        }
        check(ready.await(60, TimeUnit.SECONDS)) { "the stand-in server did not start: $console" }
        return "http://127.0.0.1:$port/".also { System.setProperty("mrahotel.server", it) }
    }

    /** The last OTP the server printed for a phone number or an e-mail address. */
    fun otpFor(who: String): String =
        console.last { it.startsWith("OTP for $who:") }.substringAfterLast(' ').trim()
}
