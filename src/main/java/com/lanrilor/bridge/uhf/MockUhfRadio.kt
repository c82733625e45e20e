package com.lanrilor.bridge.uhf

import com.lanrilor.bridge.core.BridgeCrypto

/**
 * Always reports one fixed tag at rssi -52 and never answers native authenticate.
 */
class MockUhfRadio : UhfRadio {
    override fun connect() {}
    override fun inventory(): List<UhfSighting> =
        listOf(UhfSighting(BridgeCrypto.SAMPLE_UHF_EPC, -52))
    override fun nativeAuthenticate(epc: String, challenge: String): String? = null
}
