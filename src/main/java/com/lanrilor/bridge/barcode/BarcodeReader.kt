/*
 * Receives scan broadcasts on a custom action and keeps the latest decoded string and its label
 * type in object-wide fields. latest registers the receiver first, skipping that once the flag is
 * set, then returns the stored pair with fixed fallbacks.
 */
package com.lanrilor.bridge.barcode

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/** Consumes Zebra DataWedge intent-API broadcasts (no SDK dependency). */
object BarcodeReader {
    private const val ACTION = "com.lanrilor.bridge.SCAN"
    private const val EXTRA_DATA = "com.symbol.datawedge.data_string"
    private const val EXTRA_LABEL = "com.symbol.datawedge.label_type"

    private var registered = false
    @Volatile private var lastData: String? = null
    @Volatile private var lastSymbology: String = "QRCODE"

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context, intent: Intent?) {
            intent ?: return
            // A broadcast without the data extra is ignored, so the earlier scan stays current.
            val data = intent.getStringExtra(EXTRA_DATA) ?: return
            lastData = data
            // For example, "LABEL-TYPE-EAN13" becomes "EAN13"; a missing label resets to "QRCODE".
            lastSymbology = intent.getStringExtra(EXTRA_LABEL)
                ?.removePrefix("LABEL-TYPE-") ?: "QRCODE"
        }
    }

    fun register(ctx: Context) {
        if (registered) return
        // Registering on the application context ties the receiver to the application's lifetime
        // rather than to the caller's.
        ctx.applicationContext.registerReceiver(receiver, IntentFilter(ACTION))
        registered = true
    }

    /** Returns (symbology, data). Falls back to a fixed sample when no scan has been received. */
    fun latest(ctx: Context): Pair<String, String> {
        register(ctx)
        return lastSymbology to (lastData ?: "QR-AATS-SAMPLE")
    }
}
