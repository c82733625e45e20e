package com.lanrilor.bridge.server

import kotlinx.serialization.Serializable

/**
 * An NFC SUN read: tag family, UID, read counter and CMAC, plus where the read came from.
 */
@Serializable
data class NfcSunDto(
    val tagFamily: String,
    val uid: String,
    val readCtr: Int,
    val cmac: String,
    val source: String,
) {
    companion object {
        const val TAG_FAMILY = "NTAG424DNA"
    }
}
