/*
 * Ranks playlist items by ascending order, using compareValues on the order field.
 */
package com.valvitec.tv

private class LoadScreenOrderComparator3 : Comparator<PlaylistItem> {
                    override fun compare(a: PlaylistItem, b: PlaylistItem): Int =
                        compareValues(a.order, b.order)
                }
