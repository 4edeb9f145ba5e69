/*
 * Holds a pair-status reply whose token and screen configuration may be absent.
 */
package com.valvitec.tv

data class PairStatusResponse(val status: String, val deviceToken: String?, val screen: ScreenConfig?)
