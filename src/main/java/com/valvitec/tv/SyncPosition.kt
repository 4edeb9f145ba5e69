/*
 * Records an item index, elapsed, remaining and in-item position values, with server time.
 */
package com.valvitec.tv

data class SyncPosition(
    val itemIndex: Int,
    val elapsed: Double,
    val remaining: Double,
    val itemPosition: Double,
    val serverTime: Long
)
