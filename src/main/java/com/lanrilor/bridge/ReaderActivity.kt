package com.lanrilor.bridge

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.lanrilor.bridge.nfc.NfcController
import kotlinx.coroutines.runBlocking

/**
 * Activity that enables NFC reader mode, reads the SUN result from the first
 * discovered tag, offers it (or its failure) to the shared pendingNfc queue of BridgeService,
 * and finishes immediately.
 */
class ReaderActivity : Activity() {

    private val nfc by lazy { NfcController(this) }

    override fun onResume() {
        super.onResume()
        nfc.enableReaderMode { tag ->
            // Bridge the suspend call synchronously inside the reader callback.
            BridgeService.pendingNfc.offer(runCatching { runBlocking { nfc.readSun(tag) } })
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        nfc.disableReaderMode()
    }

    companion object {
        fun start(ctx: Context) {
            ctx.startActivity(Intent(ctx, ReaderActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
