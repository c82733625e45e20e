/*
 * Serializable request whose optional value defaults to null when the field is omitted.
 */
package com.lanrilor.bridge.server

import kotlinx.serialization.Serializable

@Serializable
data class BarcodeReq(val value: String? = null)
