package com.lanrilor.bridge.core

fun String.hexToBytes(): ByteArray =
    chunked(2).map { it.toInt(16).toByte() }.toByteArray()

fun ByteArray.toHex(): String =
    joinToString("") { "%02x".format(it) }
