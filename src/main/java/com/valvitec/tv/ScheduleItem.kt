/*
 * Links a playlist to optional time, weekday and date bounds, with an optional priority and a
 * required active flag.
 */
package com.valvitec.tv

data class ScheduleItem(
    val id: String,
    val screenId: String?,
    val playlistId: String,
    val name: String?,
    val timeFrom: String?,
    val timeTo: String?,
    val daysOfWeek: String?,
    val dateFrom: String?,
    val dateTo: String?,
    val priority: Int?,
    val active: Boolean,
    val playlist: Playlist?
)
