/*
 * Remembers the last non-empty selection range, stored with start no greater than end.
 */
package com.ralmevio.community.ui.common

object LastSelection {
    var start = 0
    var end = 0
    fun range(): Pair<Int, Int>? {
        val a = minOf(start, end); val b = maxOf(start, end)
        return if (b > a) a to b else null
    }
    fun update(s: Int, e: Int) {
        val a = minOf(s, e); val b = maxOf(s, e)
        // Zero-length input such as update(5, 5) keeps the stored range.
        if (b > a) { start = a; end = b }
    }
    fun clear() { start = 0; end = 0 }
}
