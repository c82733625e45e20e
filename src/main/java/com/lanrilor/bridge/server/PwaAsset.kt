package com.lanrilor.bridge.server

/** A PWA response body + its content type. */
class PwaAsset(val bytes: ByteArray, val contentType: String)
