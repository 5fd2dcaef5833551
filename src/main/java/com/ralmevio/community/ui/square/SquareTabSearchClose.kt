/*
 * Builds the close handler: it hides the search panel and resets keyword and searched, but leaves
 * the result lists as they are.
 */
package com.ralmevio.community.ui.square

import androidx.compose.runtime.MutableState

fun squareTabSearchClose(
    searchOpen: MutableState<Boolean>,
    keyword: MutableState<String>,
    searched: MutableState<Boolean>,
): () -> Unit = {
    searchOpen.value = false
    keyword.value = ""
    searched.value = false
}
