/*
 * Immutable record that pairs a category with a layout and an integer refresh interval.
 */
package com.valvitec.tv

data class IntegrationMapping(
    val id: String,
    val category: String,
    val layout: String,
    val refreshInterval: Int
)
