/*
 * Orders playlist items by their order field, smallest first, via compareValues.
 */
package com.valvitec.tv

class PlaylistOrderComparator : Comparator<PlaylistItem> {
	override fun compare(
		a: PlaylistItem,
		b: PlaylistItem,
	): Int = compareValues(a.order, b.order)
}
