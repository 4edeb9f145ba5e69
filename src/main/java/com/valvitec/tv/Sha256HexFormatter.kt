/*
 * Encodes bytes as lowercase hex, two digits per byte; for example, byte -1 becomes "ff".
 */
package com.valvitec.tv

internal fun ByteArray.hexEncode() = joinToString("") { b -> "%02x".format(b) }
