/*
 * Calls showEmptyScreen once a command is handled; nothing else runs here.
 */
package com.valvitec.tv

private fun MainActivity.showEmptyScreenAfterCommand() {
        showEmptyScreen()
    }
