/*
 * Hands off to showEmptyScreen and returns whatever that call returns.
 */
package com.valvitec.tv

private suspend fun MainActivity.executeCommandShowEmpty() = showEmptyScreen()
