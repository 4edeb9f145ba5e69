/*
 * Groups a screen's identity and device token with its optional playlist, integration mappings and
 * schedules.
 */
package com.valvitec.tv

data class ScreenConfig(
    val id: String,
    val name: String,
    val location: String?,
    val deviceToken: String,
    val playlist: Playlist?,
    val hasIntegrations: Boolean?,
    val integrationMappings: List<IntegrationMapping>?,
    val schedules: List<ScheduleItem>?
)
