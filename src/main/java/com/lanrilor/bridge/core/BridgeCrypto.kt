package com.lanrilor.bridge.core

import java.security.SecureRandom
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.bouncycastle.crypto.digests.SHA256Digest
import org.bouncycastle.crypto.engines.AESEngine
import org.bouncycastle.crypto.generators.HKDFBytesGenerator
import org.bouncycastle.crypto.macs.CMac
import org.bouncycastle.crypto.params.HKDFParameters
import org.bouncycastle.crypto.params.KeyParameter

/**
 * Bridge-side derivation/crypto primitives. Pure computation only.
 *
 * Scheme: HKDF(SHA-256, master_seed) -> per-tag key
 *         SesKey = AES-CMAC(key, SV2)
 *         MAC = AES-CMAC(SesKey, empty)[1,3,5,7,9,11,13,15]  (odd-byte truncation)
 */
object BridgeCrypto {

    // 16-byte / 32-byte keys as hex for our wrappers.
    const val NFC_FACTORY_DEFAULT_KEY_HEX = "00000000000000000000000000000000"
    const val UHF_FACTORY_DEFAULT_KEY_HEX = "0000000000000000000000000000000000000000000000000000000000000000"
    // Master seed comes from the environment; without it, a random one for this run,
    // so no one else can derive the keys.
    val MASTER_SEED_HEX: String = System.getenv("MASTER_SEED_HEX") ?: ByteArray(32).also { SecureRandom().nextBytes(it) }.toHex()

    // Sample tag identifiers.
    const val SAMPLE_UHF_EPC = "e2801170200012345678abcd"
    const val SAMPLE_NFC_UID = "04DE5F1EACC040"
    /** Fleet UHF EPCs. */
    val FLEET_UHF_EPCS: List<String> = listOf(
        "e2801170200012345678ac01", "e2801170200012345678ac02",
        "e2801170200012345678ac03", "e2801170200012345678ac04",
        "e2801170200012345678ac05", "e2801170200012345678ac06"
    )

    private fun keyLen(algo: String) = if (algo == "aes-128-cmac") 16 else 32

    private fun hkdf(ikm: ByteArray, salt: String, info: String, len: Int): ByteArray {
        val gen = HKDFBytesGenerator(SHA256Digest())
        gen.init(HKDFParameters(ikm, salt.toByteArray(), info.toByteArray()))
        val out = ByteArray(len); gen.generateBytes(out, 0, len); return out
    }

    /** Per-tag key derivation: master key from the seed, then a key for the given tag value. */
    fun derivePerTagKeyHex(categoryId: String, algo: String, tagValue: String): String {
        val master = hkdf(MASTER_SEED_HEX.hexToBytes(), "aats-master", "$categoryId|$algo", keyLen(algo))
        val perTag = hkdf(master, "aats-tag", tagValue, keyLen(algo))
        return perTag.toHex()
    }

    private fun buildSv2(uid: ByteArray, readCtr: Int): ByteArray {
        return byteArrayOf(0x3C, 0xC3.toByte(), 0x00, 0x01, 0x00, 0x80.toByte()) + uid +
            byteArrayOf(readCtr.toByte(), (readCtr shr 8).toByte(), (readCtr shr 16).toByte())
    }

    private fun truncateOddBytes(mac: ByteArray): ByteArray {
        val out = ByteArray(8); for (i in 0 until 8) out[i] = mac[i * 2 + 1]; return out
    }

    fun computeSdmMacHex(uidHex: String, readCtr: Int, keyHex: String = NFC_FACTORY_DEFAULT_KEY_HEX): String {
        val key = keyHex.hexToBytes()
        val sesKey = aesCmac(key, buildSv2(uidHex.hexToBytes(), readCtr))
        return truncateOddBytes(aesCmac(sesKey, byteArrayOf())).toHex()
    }

    /** HMAC-SHA256 of the challenge under the given key, both hex-encoded. */
    fun computeHmacHex(challengeHex: String, keyHex: String = UHF_FACTORY_DEFAULT_KEY_HEX): String {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(keyHex.hexToBytes(), "HmacSHA256"))
        return mac.doFinal(challengeHex.hexToBytes()).toHex()
    }

    fun aesCmac(key: ByteArray, message: ByteArray): ByteArray {
        val mac = CMac(AESEngine())
        mac.init(KeyParameter(key)); mac.update(message, 0, message.size)
        return ByteArray(mac.macSize).also { mac.doFinal(it, 0) }
    }
}

fun String.hexToBytes(): ByteArray =
    chunked(2).map { it.toInt(16).toByte() }.toByteArray()

fun ByteArray.toHex(): String =
    joinToString("") { "%02x".format(it) }
