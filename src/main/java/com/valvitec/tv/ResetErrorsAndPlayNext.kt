/*
 * Clears the consecutive error count, then advances to the next item.
 */
package com.valvitec.tv

fun MainActivity.resetErrorsAndPlayNext() {
        consecutiveErrors = 0
        playNext()
    }
