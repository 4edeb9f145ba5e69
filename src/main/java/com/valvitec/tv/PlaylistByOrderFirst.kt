package com.valvitec.tv

/**
 * Compares playlist items by their configured display order.
 */
private val playlistByOrderFirst=Comparator<PlaylistItem>{a,b->
  compareValues(a.order, b.order)
}
