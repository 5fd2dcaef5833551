/*
 * Uses each tab's position as its lazy-list key.
 */
package com.ralmevio.community.ui.common

internal object CategoryTabsIndex : (Int) -> Any {
    override fun invoke(index: Int): Any = index
}
