/*
 * Holds one category index and, when invoked, writes it into the shared selected-category state.
 */
package com.ralmevio.community.ui.common

import androidx.compose.runtime.MutableIntState

internal class CategoryScreenSelectCategory(
    private val index: Int,
    private val selCat: MutableIntState
) : () -> Unit {
    override fun invoke() {
        selCat.intValue = index
    }
}
