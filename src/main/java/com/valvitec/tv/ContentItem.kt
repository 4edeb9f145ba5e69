/*
 * Content item record whose url alone is a var, so it can be replaced after construction.
 */
package com.valvitec.tv

data class ContentItem(
    val id: String,
    val title: String,
    val type: String,
    var url: String,
    val duration: Int
)
