/*
 * Produces standalone mock NFC SUN triples and UHF responses. The counter lives in the singleton,
 * so it persists across all callers for the life of the process.
 */
package com.lanrilor.bridge.mock

import com.lanrilor.bridge.core.BridgeCrypto

/**
 * Mock NFC SUN and UHF responses, computed with [BridgeCrypto]'s default keys.
 */
object MockProvider {
    const val SAMPLE_NFC_UID = BridgeCrypto.SAMPLE_NFC_UID
    const val SAMPLE_UHF_EPC = BridgeCrypto.SAMPLE_UHF_EPC

    private var counter = 1000

    fun nextNfcSun(uidHex: String = SAMPLE_NFC_UID, replay: Boolean = false): Triple<String, Int, String> {
        // Replay reuses the current counter, so a replay before any fresh read returns 1000.
        if (!replay) counter += 1
        val ctr = counter
        return Triple(uidHex, ctr, BridgeCrypto.computeSdmMacHex(uidHex, ctr))
    }

    fun uhfResponse(challengeHex: String): String = BridgeCrypto.computeHmacHex(challengeHex)
}
