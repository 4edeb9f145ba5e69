/*
 * Passes index 0 to playItem, so playback starts at the first item.
 */
package com.valvitec.tv

private fun MainActivity.playFirstItem() {
        playItem(0)
    }
