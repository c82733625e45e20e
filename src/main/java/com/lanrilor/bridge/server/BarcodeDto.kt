/*
 * Serializable record pairing a barcode's symbology with its data string.
 */
package com.lanrilor.bridge.server

import kotlinx.serialization.Serializable

@Serializable
data class BarcodeDto(val symbology: String, val data: String)
