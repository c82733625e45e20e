package com.lanrilor.bridge.uhf

import com.lanrilor.bridge.mock.MockProvider

/**
 * Without an explicit radio the controller runs on MockUhfRadio.
 */
class UhfController(private val radio: UhfRadio = MockUhfRadio()) {
    fun connect() = radio.connect()

    /**
     * Each call queries the radio anew, so results can differ from those readSingleEpc sees.
     */
    fun inventory(): List<UhfSighting> = radio.inventory()

    /** Return the single strongest tag EPC. */
    fun readSingleEpc(): String =
        radio.inventory().maxByOrNull { it.rssi }?.epc
            ?: throw IllegalStateException("no UHF tag in field")

    /**
     * Attempt device-native authenticate. If the radio returns null
     * (which is always true for MockUhfRadio), fall back to the mock response.
     */
    fun authenticate(epc: String, challenge: String): UhfAuthCapture {
        // Null means the radio cannot authenticate natively, not that the tag failed.
        val deviceResp = radio.nativeAuthenticate(epc, challenge)
        return if (deviceResp != null) {
            UhfAuthCapture(epc, challenge, deviceResp, "device")
        } else {
            // The fallback response is derived from the challenge only; epc does not affect it.
            UhfAuthCapture(epc, challenge, MockProvider.uhfResponse(challenge), "mock")
        }
    }
}
