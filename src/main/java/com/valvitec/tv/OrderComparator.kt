/*
 * Sorts playlist items in ascending order of their order field.
 */
package com.valvitec.tv

class OrderComparator : Comparator<PlaylistItem> {
    override fun compare(a: PlaylistItem, b: PlaylistItem): Int = compareValues(a.order, b.order)
}
