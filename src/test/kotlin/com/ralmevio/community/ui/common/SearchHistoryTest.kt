/*
 * Checks SearchHistory under the app key. It keeps the 12 newest entries, trims input, and moves a
 * repeat to the front instead of storing it twice. Single removal and clearing are checked too.
 */
package com.ralmevio.community.ui.common

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchHistoryTest {
    @Test fun keepsTwelveNewestFirstWithoutRepeats() {
        (1..13).forEach { SearchHistory.add("app", "kw$it") }
        // With spaces this is still kw5, so it is moved to the front rather than added again.
        SearchHistory.add("app", " kw5 ")
        val list = SearchHistory.list("app")
        assertEquals(12, list.size)
        assertEquals(listOf("kw5", "kw13", "kw12"), list.take(3))
        assertEquals("kw2", list.last())   // kw1 dropped as the oldest
        SearchHistory.remove("app", "kw13")
        assertEquals("kw12", SearchHistory.list("app")[1])
        SearchHistory.clear("app")
        assertEquals(emptyList<String>(), SearchHistory.list("app"))
    }
}
