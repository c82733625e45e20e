/*
 * Carries one tap's parsed SUN fields; NfcController fills readCtr after converting it from hex.
 */
package com.lanrilor.bridge.nfc

data class NfcSunResult(
    val uid: String,
    val readCtr: Int,           // SUN counter
    val cmac: String,
    val picc: String? = null,
    val enc: String? = null,
    val source: String = "isodep-file-read",
)
