/*
 * Serializable capability record holding three boolean flags and a string-valued UHF entry.
 */
package com.lanrilor.bridge.server

import kotlinx.serialization.Serializable

@Serializable
data class CapsDto(
    val nfc: Boolean,
    val uhf: String,
    val barcode: Boolean,
    val mock: Boolean,
)
