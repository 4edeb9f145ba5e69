/*
 * Holds a pairing code together with the screen id it belongs to.
 */
package com.valvitec.tv

data class PairingCodeResponse(val code: String, val screenId: String)
