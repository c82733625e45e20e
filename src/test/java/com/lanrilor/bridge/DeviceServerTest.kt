package com.lanrilor.bridge

import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.nfc.tech.TagTechnology
import android.os.Bundle
import android.os.Looper
import com.lanrilor.bridge.core.BridgeCrypto
import com.lanrilor.bridge.core.hexToBytes
import com.lanrilor.bridge.core.toHex
import com.lanrilor.bridge.server.BarcodeDto
import com.lanrilor.bridge.server.CapsDto
import com.lanrilor.bridge.server.ErrorDto
import com.lanrilor.bridge.server.HealthDto
import com.lanrilor.bridge.server.LocalServer
import com.lanrilor.bridge.server.NfcSunDto
import com.lanrilor.bridge.server.UhfAuthBatchDto
import com.lanrilor.bridge.server.UhfAuthDto
import com.lanrilor.bridge.server.UhfInventoryDto
import com.lanrilor.bridge.server.UhfInventoryTag
import com.lanrilor.bridge.server.UhfTagDto
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowIsoDep

/** A tag's ISO-DEP side: answers APDUs from a queue and keeps those sent. */
@Implements(IsoDep::class)
class QueuedIsoDep : ShadowIsoDep() {
    @Implementation
    override fun transceive(data: ByteArray): ByteArray {
        sent += data.toHex()
        return answers.removeFirst()
    }

    companion object {
        val answers = ArrayDeque<ByteArray>()
        val sent = mutableListOf<String>()
    }
}

/** LocalServer's device path (flag false), over HTTP on loopback. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [QueuedIsoDep::class])
class DeviceServerTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: LocalServer

    @Before fun start() { server = LocalServer(app, mock = false, nfcWaitMs = 2000).also { it.start() } }
    @After fun stop() { server.stop() }

    @Test fun tappedTagAnswersNfcRead() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        val url = "example.com/t?uid=04DE5F1EACC040&ctr=00003D&cmac=94EED9EE65337086".toByteArray()
        val record = byteArrayOf(0xD1.toByte(), 1, (url.size + 1).toByte(), 'U'.code.toByte(), 4) + url
        QueuedIsoDep.answers += listOf("9000".hexToBytes(), "9000".hexToBytes(), byteArrayOf(0, record.size.toByte()) + record + "9000".hexToBytes())
        val read = Executors.newSingleThreadExecutor().submit<String> { http("POST", "/nfc/read").second }
        var intent: Intent? = null
        while (intent == null && !read.isDone) { Thread.sleep(20); intent = shadowOf(app).nextStartedActivity }
        val reader = Robolectric.buildActivity(ReaderActivity::class.java, intent).setup().get()
        val tag = Tag.createMockTag("04DE5F1EACC040".hexToBytes(), intArrayOf(TagTechnology.ISO_DEP), arrayOf(Bundle()), 0L)
        shadowOf(NfcAdapter.getDefaultAdapter(reader)).dispatchTagDiscovered(tag)

        assertEquals(NfcSunDto(NfcSunDto.TAG_FAMILY, "04DE5F1EACC040", 61, "94EED9EE65337086", "isodep-file-read"),
            Json.decodeFromString<NfcSunDto>(read.get()))
        assertEquals(listOf("00a4040007d276000085010100", "00a4000c02e104", "00b0000000"), QueuedIsoDep.sent)
        assertTrue(reader.isFinishing)
    }

    @Test fun noTapInTimeAnswersAnError() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        val (status, body) = http("POST", "/nfc/read")
        assertEquals(503, status)
        assertEquals(ErrorDto("no NFC tag tapped"), Json.decodeFromString<ErrorDto>(body))
    }

    @Test fun withoutAdapterNfcReadComesFromMockProvider() {
        val read = post<NfcSunDto>("/nfc/read")
        assertEquals(BridgeCrypto.SAMPLE_NFC_UID, read.uid)
        assertEquals(BridgeCrypto.computeSdmMacHex(read.uid, read.readCtr), read.cmac)
        assertEquals(read.readCtr, post<NfcSunDto>("/nfc/read", """{"mode":"replay"}""").readCtr)
        assertEquals(read.readCtr + 1, post<NfcSunDto>("/nfc/read").readCtr)
    }

    @Test fun uhfRoutesAnswerFromTheRadio() {
        val epc = BridgeCrypto.SAMPLE_UHF_EPC
        assertEquals(UhfTagDto(epc, -52), post<UhfTagDto>("/uhf/read-single"))
        assertEquals(listOf(UhfInventoryTag(epc, -52)), post<UhfInventoryDto>("/uhf/inventory").tags)
        val auth = post<UhfAuthDto>("/uhf/authenticate", """{"epc":"$epc","challenge":"0a0b"}""")
        assertEquals(UhfAuthDto(epc, "0a0b", BridgeCrypto.computeHmacHex("0a0b"), "mock"), auth)
        val batch = post<UhfAuthBatchDto>("/uhf/authenticate-batch", """{"items":[{"epc":"$epc","challenge":"0a0b"}]}""")
        assertEquals(auth.response, batch.items.single().response)
        assertEquals("device", batch.source)
    }

    @Test fun barcodeAnswersTheLatestScan() {
        assertEquals(BarcodeDto("QRCODE", "QR-AATS-SAMPLE"), post<BarcodeDto>("/barcode/read"))
        app.sendBroadcast(Intent("com.lanrilor.bridge.SCAN")
            .putExtra("com.symbol.datawedge.data_string", "4006381333931")
            .putExtra("com.symbol.datawedge.label_type", "LABEL-TYPE-EAN13"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(BarcodeDto("EAN13", "4006381333931"), post<BarcodeDto>("/barcode/read"))
    }

    @Test fun healthReportsTheDevice() {
        val health = Json.decodeFromString<HealthDto>(http("GET", "/health").second)
        assertEquals(CapsDto(nfc = false, uhf = "mock", barcode = true, mock = false), health.capabilities)
    }
}
