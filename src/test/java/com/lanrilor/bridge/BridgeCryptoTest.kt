package com.lanrilor.bridge

import com.lanrilor.bridge.core.BridgeCrypto
import org.junit.Assert.assertEquals
import org.junit.Test

class BridgeCryptoTest {
    @Test fun sunMacMatchesTheKnownAnswer() {
        assertEquals("94eed9ee65337086", BridgeCrypto.computeSdmMacHex("04DE5F1EACC040", 61))
    }
}
