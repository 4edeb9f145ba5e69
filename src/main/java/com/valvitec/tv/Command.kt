/*
 * Immutable command record with an id, a type string and a payload that may be null.
 */
package com.valvitec.tv

data class Command(
    val id: String,
    val type: String,
    val payload: String?
)
