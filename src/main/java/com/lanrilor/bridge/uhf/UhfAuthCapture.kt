package com.lanrilor.bridge.uhf

/**
 * source is "device" when the radio answered the challenge, "mock" when the fallback produced the
 * response.
 */
data class UhfAuthCapture(
    val epc: String,
    val challenge: String,
    val response: String,
    val source: String, // "device" | "mock"
)
