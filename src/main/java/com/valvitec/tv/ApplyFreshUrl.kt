/*
 * Stores a fresh URL on the item, clears the error count, then plays it.
 */
package com.valvitec.tv

fun MainActivity.applyFreshUrl(item: PlaylistItem, freshUrl: String) {
        item.content.url = freshUrl
        consecutiveErrors = 0
        safePlayVideo(freshUrl)
    }
