/*
 * Buffers moments across threads until a reader takes them all at once.
 */
package com.ralmevio.community.data

object PendingPost {
    @Volatile private var pending: MutableList<MomentOut> = mutableListOf()
    fun put(m: MomentOut) {
        synchronized(this) { pending.add(m) }
    }
    /**
     * Copies then clears under the same lock, so each moment is returned once.
     */
    fun drain(): List<MomentOut> = synchronized(this) {
        if (pending.isEmpty()) emptyList() else {
            val out = pending.toList()
            pending.clear()
            out
        }
    }
}
