/*
 * Simulates the hardware bridge in memory, turning each request object into the response a reader
 * would return. NFC reads share a running counter: genuine reads advance it and remember the
 * value, and replay requests then reuse that value. Keys come from BridgeCrypto, derived per
 * category and tag ID, or the factory default key when no category is given. Clone modes derive
 * the key under the category plus a ':CLONE' suffix, so their MACs are well formed but made with a
 * different key.
 */
package com.lanrilor.bridge.core

import com.lanrilor.bridge.server.BarcodeDto
import com.lanrilor.bridge.server.BarcodeReq
import com.lanrilor.bridge.server.NfcReadReq
import com.lanrilor.bridge.server.NfcSunDto
import com.lanrilor.bridge.server.UhfAuthBatchDto
import com.lanrilor.bridge.server.UhfAuthBatchReq
import com.lanrilor.bridge.server.UhfAuthDto
import com.lanrilor.bridge.server.UhfAuthItemRes
import com.lanrilor.bridge.server.UhfAuthReq
import com.lanrilor.bridge.server.UhfInventoryDto
import com.lanrilor.bridge.server.UhfInventoryReq
import com.lanrilor.bridge.server.UhfInventoryTag
import com.lanrilor.bridge.server.UhfTagDto
import java.util.UUID

/**
 * Simulated bridge: produces NFC SUN reads, UHF inventories and UHF auth responses
 * locally. The request mode selects genuine, replayed, forged or cloned output.
 */
class MockBridge {

    /**
     * Every NFC mode except replay increments this before using it, so the first counter produced
     * is 1001.
     */
    private var nfcCounter = 1000
    /**
     * Only genuine reads update this, so a replay before any genuine read returns 1000.
     */
    private var lastGenuineCounter = nfcCounter

    fun nfcRead(req: NfcReadReq): NfcSunDto {
        val uid = req.uid.orEmpty()
        val cat = req.categoryId
        // Mode chooses the output: for example, genuine gives 1001, then forged gives 1002 with an
        // empty MAC, then replay gives 1001 again with the MAC for 1001. Unknown or null modes
        // take the genuine branch.
        return when (req.mode) {
            "forged" -> {
                nfcCounter += 1
                NfcSunDto(NfcSunDto.TAG_FAMILY, uid, nfcCounter, "", "mock")
            }
            "replay" ->
                NfcSunDto(NfcSunDto.TAG_FAMILY, uid, lastGenuineCounter, BridgeCrypto.computeSdmMacHex(uid, lastGenuineCounter, nfcKeyFor(uid, cat)), "mock")
            "clone-uid" -> {
                nfcCounter += 1
                NfcSunDto(NfcSunDto.TAG_FAMILY, uid, nfcCounter, BridgeCrypto.computeSdmMacHex(uid, nfcCounter, nfcKeyFor(uid, "${cat ?: "none"}:CLONE")), "mock")
            }
            else -> { // genuine
                nfcCounter += 1
                lastGenuineCounter = nfcCounter
                NfcSunDto(NfcSunDto.TAG_FAMILY, uid, nfcCounter, BridgeCrypto.computeSdmMacHex(uid, nfcCounter, nfcKeyFor(uid, cat)), "mock")
            }
        }
    }

    /**
     * A null category selects the factory default key instead of a derived one.
     */
    private fun nfcKeyFor(uid: String, cat: String?): String =
        if (cat != null) BridgeCrypto.derivePerTagKeyHex(cat, "aes-128-cmac", uid) else BridgeCrypto.NFC_FACTORY_DEFAULT_KEY_HEX

    fun uhfReadSingle() = UhfTagDto(BridgeCrypto.SAMPLE_UHF_EPC, -52, 1, 1)

    fun uhfInventory(req: UhfInventoryReq): UhfInventoryDto {
        val started = System.currentTimeMillis()
        val installed = BridgeCrypto.FLEET_UHF_EPCS + req.epcs
        // The sample EPC comes first, and distinct drops repeats from the fleet list or request
        // while keeping first-seen order.
        val all = (listOf(BridgeCrypto.SAMPLE_UHF_EPC) + installed).distinct()
        // The index drives the simulated readings: i=3 gives -48-21=-69, then 2 and 2; i=4 wraps
        // 28 mod 25 to give -51, then 1 and 1.
        val tags = all.mapIndexed { i, epc ->
            UhfInventoryTag(epc, (-48 - ((i * 7) % 25)), 1 + (i % 2), 1 + ((i * 3) % 4))
        }
        // The reported duration is the real elapsed time plus a fixed 180 ms.
        return UhfInventoryDto(tags, (System.currentTimeMillis() - started + 180).toInt(), req.mode)
    }

    fun uhfAuth(req: UhfAuthReq): UhfAuthDto {
        val epc = req.epc.orEmpty()
        val challenge = req.challenge.orEmpty()
        val cat = req.categoryId
        // forged and clone hash a random value instead of the challenge, so the response changes
        // on every call. Other modes answer the challenge with the per-tag or clone key.
        val response = when (req.mode) {
            "clone-epc" -> BridgeCrypto.computeHmacHex(challenge, uhfKeyFor(epc, "${cat ?: "none"}:CLONE"))
            "forged", "clone" -> BridgeCrypto.computeHmacHex(UUID.randomUUID().toString().replace("-", ""))
            else -> BridgeCrypto.computeHmacHex(challenge, uhfKeyFor(epc, cat))
        }
        return UhfAuthDto(epc, challenge, response, "mock")
    }

    private fun uhfKeyFor(epc: String, cat: String?): String =
        if (cat != null) BridgeCrypto.derivePerTagKeyHex(cat, "hmac-sha256", epc) else BridgeCrypto.UHF_FACTORY_DEFAULT_KEY_HEX

    fun uhfAuthBatch(req: UhfAuthBatchReq): UhfAuthBatchDto {
        val cloneSet = req.cloneEpcs.toHashSet()
        val cat = req.categoryId
        val items = req.items.map {
            // Only EPCs listed in cloneEpcs get the ':CLONE' key; the rest use the same key choice
            // as uhfAuth's genuine path.
            val keyCat = if (cloneSet.contains(it.epc)) "${cat ?: "none"}:CLONE" else cat
            val key = if (keyCat != null) BridgeCrypto.derivePerTagKeyHex(keyCat, "hmac-sha256", it.epc) else BridgeCrypto.UHF_FACTORY_DEFAULT_KEY_HEX
            UhfAuthItemRes(it.epc, it.challenge, BridgeCrypto.computeHmacHex(it.challenge, key))
        }
        return UhfAuthBatchDto(items, "mock")
    }

    fun barcode(req: BarcodeReq) = BarcodeDto("QRCODE", req.value.orEmpty())
}
