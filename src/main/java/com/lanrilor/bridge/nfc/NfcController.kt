/*
 * Reads SUN parameters from tapped NFC-A tags. Reader mode hands each Tag to a callback, and
 * readSun then gets the SUN URI either from the tag's NDEF message or by selecting and reading the
 * file with raw APDUs. Both paths end in parseSunFromUri, which takes the UID, counter and MAC
 * from the URI query. readSun connects and closes the tag itself, so callers only pass the Tag.
 */
package com.lanrilor.bridge.nfc

import android.app.Activity
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.nfc.tech.Ndef

/**
 * NFC acquisition via reader mode.
 */
class NfcController(private val activity: Activity) {

    /**
     * This is null on devices without NFC, which turns enable and disable into no-ops.
     */
    private val adapter: NfcAdapter? = NfcAdapter.getDefaultAdapter(activity)

    fun enableReaderMode(onTag: (Tag) -> Unit) {
        val flags = NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK
        adapter?.enableReaderMode(
            activity,
            { tag -> onTag(tag) },
            flags,
            null,
        )
    }

    fun disableReaderMode() {
        adapter?.disableReaderMode(activity)
    }

    /**
     * Read a tap into SUN parameters (UID + read counter + CMAC), from the NDEF
     * message when the tag exposes one, otherwise by reading the file over ISO-DEP.
     */
    suspend fun readSun(tag: Tag): NfcSunResult {
        val ndef = Ndef.get(tag)
        if (ndef != null) {
            ndef.connect()
            // close runs even if the read throws. A tag with no message yields an empty URI, and
            // so a result with blank fields and counter 0.
            val message = try { ndef.ndefMessage } finally { ndef.close() }
            val uri = message?.records?.firstOrNull()?.let { decodeUriRecord(it.payload) } ?: ""
            return parseSunFromUri(uri, source = "ndef-mirror")
        }

        val isoDep = IsoDep.get(tag)
        isoDep.connect()
        return try {
            readSdmFile(isoDep)
        } finally {
            isoDep.close()
        }
    }

    private fun readSdmFile(isoDep: IsoDep): NfcSunResult {
        // Three APDUs; the data of the last one, after its first two bytes, is parsed
        // for the first record's URI.
        transceiveChecked(isoDep, hex("00A4040007D276000085010100"))
        transceiveChecked(isoDep, hex("00A4000C02E104"))
        val readBinary = transceiveChecked(isoDep, hex("00B0000000"))
        // The first two bytes of the file are dropped before record parsing; a response of two
        // bytes or fewer is passed on unchanged.
        val ndef = if (readBinary.size > 2) readBinary.copyOfRange(2, readBinary.size) else readBinary
        val uri = decodeUriRecord(firstNdefRecordPayload(ndef))
        return parseSunFromUri(uri, source = "isodep-file-read")
    }

    private fun parseSunFromUri(uri: String, source: String): NfcSunResult {
        // Keys are lowercased and values kept as they are. Parts without '=' are skipped, and a
        // repeated key keeps its last value.
        val q = uri.substringAfter('?', "")
            .split('&')
            .mapNotNull { part -> part.split('=', limit = 2).takeIf { it.size == 2 }?.let { it[0].lowercase() to it[1] } }
            .toMap()
        // Without uid, the first 14 characters of picc are used if picc is long enough; otherwise
        // the UID is empty.
        val uid = q["uid"] ?: q["picc"]?.takeIf { it.length >= 14 }?.substring(0, 14).orEmpty()
        // The counter is hex, so ctr=00000A gives 10; a non-hex value throws
        // NumberFormatException.
        val ctr = (q["ctr"] ?: q[""] ?: "0").toInt(16)
        val cmac = q["cmac"] ?: q["mac"] ?: ""
        return NfcSunResult(uid, ctr, cmac, picc = q["picc"], enc = q[""], source = source)
    }

    private fun transceiveChecked(isoDep: IsoDep, apdu: ByteArray): ByteArray {
        val resp = isoDep.transceive(apdu)
        require(resp.size >= 2) { "short APDU response" }
        // The status word is the last two bytes. Anything other than 9000 throws with its hex
        // value, and the data returned excludes the status word.
        val sw = ((resp[resp.size - 2].toInt() and 0xff) shl 8) or (resp[resp.size - 1].toInt() and 0xff)
        require(sw == 0x9000) { "${sw.toString(16)}" }
        return resp.copyOfRange(0, resp.size - 2)
    }

    private fun firstNdefRecordPayload(ndef: ByteArray): ByteArray {
        if (ndef.size < 3) return byteArrayOf()
        // The type length and payload length are one byte each: type length 1 with payload length
        // 15 copies bytes 4 up to 19, clipped to the end of the array.
        val typeLen = ndef[1].toInt() and 0xff
        val payloadLen = ndef[2].toInt() and 0xff
        val start = 3 + typeLen
        val end = (start + payloadLen).coerceAtMost(ndef.size)
        return if (start <= end) ndef.copyOfRange(start, end) else byteArrayOf()
    }

    private fun decodeUriRecord(payload: ByteArray): String {
        if (payload.isEmpty()) return ""
        val prefixes = arrayOf("", "", "https://www.", "http://", "https://", "", "mailto:")
        val code = payload[0].toInt() and 0xff
        // The first byte indexes the prefix table and codes past its end get no prefix; the
        // remaining bytes are decoded as UTF-8.
        val prefix = prefixes.getOrElse(code) { "" }
        return prefix + String(payload, 1, payload.size - 1, Charsets.UTF_8)
    }

    /**
     * Two hex characters make one byte.
     */
    private fun hex(s: String): ByteArray = s.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
}
