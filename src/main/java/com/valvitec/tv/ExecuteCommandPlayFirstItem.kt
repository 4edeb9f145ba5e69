/*
 * Passes index 0, the first item, to playItem and returns its result.
 */
package com.valvitec.tv

private suspend fun MainActivity.executeCommandPlayFirstItem() = playItem(0)
