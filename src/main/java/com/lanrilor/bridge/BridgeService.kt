package com.lanrilor.bridge

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.lanrilor.bridge.nfc.NfcSunResult
import com.lanrilor.bridge.server.LocalServer
import java.util.concurrent.LinkedBlockingQueue

/** Foreground service that runs the LocalServer while it lives. */
class BridgeService : Service() {

    private var server: LocalServer? = null

    override fun onCreate() {
        super.onCreate()
        getSystemService(NotificationManager::class.java)!!
            .createNotificationChannel(NotificationChannel(CHANNEL, "Bridge", NotificationManager.IMPORTANCE_LOW))
        startForeground(1, Notification.Builder(this, CHANNEL)
            .setSmallIcon(android.R.drawable.stat_notify_sync)
            .setContentTitle("Bridge serving on ${LocalServer.URL}")
            .build())
        server = LocalServer(this).also { it.start() }
    }

    override fun onDestroy() {
        server?.stop()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        private const val CHANNEL = "bridge"

        /** SUN reads, or their failures, that ReaderActivity offers and LocalServer takes. */
        val pendingNfc = LinkedBlockingQueue<Result<NfcSunResult>>()
    }
}
