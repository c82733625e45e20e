package com.lanrilor.bridge.server

import android.content.Context
import android.nfc.NfcAdapter
import com.lanrilor.bridge.BridgeService
import com.lanrilor.bridge.BuildConfig
import com.lanrilor.bridge.ReaderActivity
import com.lanrilor.bridge.barcode.BarcodeReader
import com.lanrilor.bridge.core.MockBridge
import com.lanrilor.bridge.core.toHex
import com.lanrilor.bridge.mock.MockProvider
import com.lanrilor.bridge.uhf.MockUhfRadio
import com.lanrilor.bridge.uhf.UhfController
import com.lanrilor.bridge.uhf.UhfRadioProvider
import io.ktor.http.ContentType
import io.ktor.http.defaultForFilePath
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.routing.routing
import java.security.SecureRandom
import java.time.Duration
import java.time.Instant
import java.util.concurrent.TimeUnit

/**
 * The bridge's HTTP server on loopback. In the mock flavor MockBridge answers the tag and barcode
 * routes; otherwise the device does: NFC taps through ReaderActivity, UHF through UhfController,
 * barcodes through DataWedge.
 */
class LocalServer(
    private val ctx: Context,
    private val mock: Boolean = BuildConfig.FLAVOR == "mock",
    private val nfcWaitMs: Long = 20_000,
) {
    private val bridge = MockBridge()
    private val radio by lazy { UhfRadioProvider.create(ctx) }
    private val uhf by lazy { UhfController(radio).also { it.connect() } }
    private var engine: EmbeddedServer<*, *>? = null

    fun start() {
        engine = embeddedServer(CIO, port = PORT, host = HOST) {
            install(ContentNegotiation) { json() }
            routing(LocalServerRoutes(this@LocalServer))
        }.start(wait = false)
    }

    fun stop() {
        engine?.stop(100, 1000)
    }

    fun health() = HealthDto(
        BuildConfig.VERSION_NAME,
        CapsDto(
            nfc = mock || NfcAdapter.getDefaultAdapter(ctx) != null,
            uhf = if (mock || radio is MockUhfRadio) "mock" else "device",
            barcode = true,
            mock = mock,
        ),
        "ws://$HOST:$PORT",
        PORT,
    )

    fun pair() = PairDto(
        ByteArray(16).also { SecureRandom().nextBytes(it) }.toHex(),
        Instant.now().plus(PAIR_TTL).toString(),
    )

    fun nfcRead(req: NfcReadReq): NfcSunDto {
        if (mock) return bridge.nfcRead(req)
        if (NfcAdapter.getDefaultAdapter(ctx) == null) {
            val (uid, ctr, cmac) = MockProvider.nextNfcSun(req.uid ?: MockProvider.SAMPLE_NFC_UID, replay = req.mode == "replay")
            return NfcSunDto(NfcSunDto.TAG_FAMILY, uid, ctr, cmac, "mock")
        }
        BridgeService.pendingNfc.clear()
        ReaderActivity.start(ctx)
        val sun = BridgeService.pendingNfc.poll(nfcWaitMs, TimeUnit.MILLISECONDS)?.getOrThrow()
            ?: error("no NFC tag tapped")
        return NfcSunDto(NfcSunDto.TAG_FAMILY, sun.uid, sun.readCtr, sun.cmac, sun.source)
    }

    fun uhfReadSingle(): UhfTagDto {
        if (mock) return bridge.uhfReadSingle()
        val epc = uhf.readSingleEpc()
        val rssi = uhf.inventory().firstOrNull { it.epc == epc }?.rssi ?: error("no UHF tag in field")
        return UhfTagDto(epc, rssi)
    }

    fun uhfInventory(req: UhfInventoryReq): UhfInventoryDto {
        if (mock) return bridge.uhfInventory(req)
        val started = System.currentTimeMillis()
        val tags = uhf.inventory().map { UhfInventoryTag(it.epc, it.rssi, tid = it.tid) }
        return UhfInventoryDto(tags, (System.currentTimeMillis() - started).toInt())
    }

    fun uhfAuthenticate(req: UhfAuthReq): UhfAuthDto {
        if (mock) return bridge.uhfAuth(req)
        val c = uhf.authenticate(req.epc.orEmpty(), req.challenge.orEmpty())
        return UhfAuthDto(c.epc, c.challenge, c.response, c.source)
    }

    fun uhfAuthBatch(req: UhfAuthBatchReq): UhfAuthBatchDto {
        if (mock) return bridge.uhfAuthBatch(req)
        return UhfAuthBatchDto(req.items.map { item ->
            uhf.authenticate(item.epc, item.challenge).let { UhfAuthItemRes(it.epc, it.challenge, it.response) }
        })
    }

    fun barcode(req: BarcodeReq): BarcodeDto {
        if (mock) return bridge.barcode(req)
        val (symbology, data) = BarcodeReader.latest(ctx)
        return BarcodeDto(symbology, data)
    }

    /** The file under the assets folder pwa/, or null when absent. */
    fun pwaAsset(path: String): PwaAsset? =
        runCatching { ctx.assets.open("pwa/$path").use { it.readBytes() } }.getOrNull()
            ?.let { PwaAsset(it, ContentType.defaultForFilePath(path).toString()) }

    companion object {
        const val HOST = "127.0.0.1"
        const val PORT = 8787
        const val URL = "http://$HOST:$PORT"
        private val PAIR_TTL = Duration.ofMinutes(10)
    }
}
