package com.lanrilor.bridge

import android.os.Looper
import com.lanrilor.bridge.server.LocalServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/** Starts the bridge as Android would: the launcher activity, then the service it asked for. */
fun startBridge(): ServiceController<BridgeService> {
    val launcher = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    return Robolectric.buildService(BridgeService::class.java, shadowOf(launcher).nextStartedService).create()
}

/**
 * Not a test: the README's start command, with Robolectric as the Android host. Serves on
 * loopback for -Dbridge.seconds (default 3600), idling the main looper as Android would.
 */
@RunWith(RobolectricTestRunner::class)
class BridgeHost {
    @Test
    fun serve() {
        val service = startBridge()
        println("Bridge serving on ${LocalServer.URL}")
        val end = System.currentTimeMillis() + 1000 * (System.getProperty("bridge.seconds") ?: "3600").toLong()
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
        service.destroy()
    }
}
