/*
 * Places one content entry in a playlist, with order, optional duration and timing fields.
 */
package com.valvitec.tv

data class PlaylistItem(
    val id: String,
    val contentId: String,
    val content: ContentItem,
    val order: Int,
    val duration: Int?,
    val startTime: String?,
    val endTime: String?,
    val daysOfWeek: String?
)
