package com.lanrilor.bridge

import com.lanrilor.bridge.core.BridgeCrypto
import com.lanrilor.bridge.core.toHex
import com.lanrilor.bridge.server.BarcodeDto
import com.lanrilor.bridge.server.CapsDto
import com.lanrilor.bridge.server.HealthDto
import com.lanrilor.bridge.server.LocalServer
import com.lanrilor.bridge.server.NfcSunDto
import com.lanrilor.bridge.server.PairDto
import com.lanrilor.bridge.server.UhfAuthBatchDto
import com.lanrilor.bridge.server.UhfAuthDto
import com.lanrilor.bridge.server.UhfInventoryDto
import com.lanrilor.bridge.server.UhfTagDto
import java.net.HttpURLConnection
import java.net.URL
import java.time.Instant
import kotlinx.serialization.json.Json
import org.bouncycastle.crypto.digests.SHA256Digest
import org.bouncycastle.crypto.generators.HKDFBytesGenerator
import org.bouncycastle.crypto.params.HKDFParameters
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ServiceController

/** Sends a request to the running bridge; answers the status and the body. */
fun http(method: String, path: String, body: String? = null): Pair<Int, String> {
    val c = URL(LocalServer.URL + path).openConnection() as HttpURLConnection
    c.requestMethod = method
    if (body != null) {
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write(body.toByteArray()) }
    }
    val stream = if (c.responseCode < 400) c.inputStream else c.errorStream
    return c.responseCode to stream.bufferedReader().readText()
}

inline fun <reified T> post(path: String, body: String = "{}"): T = Json.decodeFromString(http("POST", path, body).second)

/** The jobs in the mock flavor, through the launcher, the service and HTTP on loopback. */
@RunWith(RobolectricTestRunner::class)
class BridgeJobsTest {
    private lateinit var service: ServiceController<BridgeService>

    @Before fun start() { service = startBridge() }
    @After fun stop() { service.destroy() }

    @Test fun healthAnswersOnceLaunched() {
        val health = Json.decodeFromString<HealthDto>(http("GET", "/health").second)
        assertEquals(HealthDto("1.0.0", CapsDto(true, "mock", true, true), "ws://127.0.0.1:8787", 8787), health)
    }

    @Test fun pairGivesAFreshTokenThatExpiresLater() {
        val a = post<PairDto>("/pair")
        assertTrue(a.token.matches(Regex("[0-9a-f]{32}")))
        assertNotEquals(a.token, post<PairDto>("/pair").token)
        assertTrue(Instant.parse(a.expiresAt).isAfter(Instant.now()))
    }

    @Test fun nfcModesAreToldApart() {
        val uid = BridgeCrypto.SAMPLE_NFC_UID
        val genuine = post<NfcSunDto>("/nfc/read", """{"uid":"$uid"}""")
        assertEquals(NfcSunDto.TAG_FAMILY, genuine.tagFamily)
        assertEquals(BridgeCrypto.computeSdmMacHex(uid, genuine.readCtr), genuine.cmac)
        assertEquals(genuine, post<NfcSunDto>("/nfc/read", """{"uid":"$uid","mode":"replay"}"""))
        val next = post<NfcSunDto>("/nfc/read", """{"uid":"$uid"}""")
        assertEquals(genuine.readCtr + 1, next.readCtr)
        assertNotEquals(genuine.cmac, next.cmac)
        for (mode in listOf("forged", "clone-uid")) {
            val read = post<NfcSunDto>("/nfc/read", """{"uid":"$uid","mode":"$mode","categoryId":"c"}""")
            val genuineKey = BridgeCrypto.derivePerTagKeyHex("c", "aes-128-cmac", uid)
            assertNotEquals(BridgeCrypto.computeSdmMacHex(uid, read.readCtr, genuineKey), read.cmac)
        }
    }

    @Test fun badBodyFallsBackToDefaults() {
        val (status, body) = http("POST", "/nfc/read", "not json")
        assertEquals(200, status)
        assertEquals("", Json.decodeFromString<NfcSunDto>(body).uid)
    }

    @Test fun uhfReadSingleAndInventory() {
        assertEquals(UhfTagDto(BridgeCrypto.SAMPLE_UHF_EPC, -52), post<UhfTagDto>("/uhf/read-single"))
        val extra = "e2801170200012345678ffff"
        val inventory = post<UhfInventoryDto>("/uhf/inventory", """{"epcs":["$extra","${BridgeCrypto.SAMPLE_UHF_EPC}"],"mode":"clone-epc"}""")
        assertEquals(listOf(BridgeCrypto.SAMPLE_UHF_EPC) + BridgeCrypto.FLEET_UHF_EPCS + extra, inventory.tags.map { it.epc })
        assertEquals("clone-epc", inventory.mode)
    }

    @Test fun uhfAuthModesAreToldApart() {
        val epc = BridgeCrypto.SAMPLE_UHF_EPC
        fun auth(mode: String, cat: String = "") = post<UhfAuthDto>("/uhf/authenticate", """{"epc":"$epc","challenge":"0a0b0c0d","mode":"$mode"$cat}""").response
        assertEquals(BridgeCrypto.computeHmacHex("0a0b0c0d"), auth("genuine"))
        val genuine = auth("genuine", ""","categoryId":"c"""")
        assertEquals(BridgeCrypto.computeHmacHex("0a0b0c0d", BridgeCrypto.derivePerTagKeyHex("c", "hmac-sha256", epc)), genuine)
        fun hkdf(ikm: ByteArray, salt: String, info: String) = ByteArray(32).also {
            HKDFBytesGenerator(SHA256Digest()).apply { init(HKDFParameters(ikm, salt.toByteArray(), info.toByteArray())) }.generateBytes(it, 0, 32)
        }
        val emptySeedKey = hkdf(hkdf(byteArrayOf(), "aats-master", "c|hmac-sha256"), "aats-tag", epc).toHex()
        assertNotEquals(BridgeCrypto.computeHmacHex("0a0b0c0d", emptySeedKey), genuine)
        assertNotEquals(genuine, auth("clone-epc", ""","categoryId":"c""""))
        assertNotEquals(genuine, auth("forged", ""","categoryId":"c""""))
    }

    @Test fun uhfBatchAnswersClonesWithAnotherKey() {
        val batch = post<UhfAuthBatchDto>("/uhf/authenticate-batch",
            """{"items":[{"epc":"aa01","challenge":"01"},{"epc":"aa02","challenge":"01"}],"cloneEpcs":["aa02"],"categoryId":"c"}""")
        fun genuine(epc: String) = post<UhfAuthDto>("/uhf/authenticate", """{"epc":"$epc","challenge":"01","categoryId":"c"}""").response
        assertEquals(genuine("aa01"), batch.items[0].response)
        assertNotEquals(genuine("aa02"), batch.items[1].response)
        assertEquals("mock", batch.source)
    }

    @Test fun barcodeEchoesTheValue() {
        assertEquals(BarcodeDto("QRCODE", "LOT-42"), post<BarcodeDto>("/barcode/read", """{"value":"LOT-42"}"""))
    }

    @Test fun pwaServesIndexForTheRootAndUnknownPaths() {
        val (status, index) = http("GET", "/")
        assertEquals(200, status)
        assertTrue(index.contains("Lanrilor Bridge"))
        assertEquals(index, http("GET", "/some/client/route").second)
    }
}
