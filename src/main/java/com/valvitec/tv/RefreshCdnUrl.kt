/*
 * Requests a new content URL, sending an empty token when none is stored.
 */
package com.valvitec.tv

suspend fun MainActivity.refreshCdnUrl(item: PlaylistItem) = apiClient.refreshCdnUrl(item.contentId, currentDeviceToken ?: "")
