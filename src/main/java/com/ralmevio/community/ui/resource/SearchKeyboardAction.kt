/*
 * Adapts the keyboard's IME action callback so that it runs doSearch with the screen's shared
 * search state.
 */
package com.ralmevio.community.ui.resource

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.ResourceOut
import kotlinx.coroutines.CoroutineScope

internal class SearchKeyboardAction(
    private val scope: CoroutineScope,
    private val keyword: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val snackbarHostState: SnackbarHostState,
    private val results: MutableState<List<ResourceOut>>,
    private val searched: MutableState<Boolean>,
) : (KeyboardActionScope) -> Unit {
    override fun invoke(keyboardScope: KeyboardActionScope) {
        // The keyboard scope is ignored. The same six state holders go to doSearch as in
        // SearchButtonAction, so the keyboard action and the button search identically.
        doSearch(scope, keyword, loading, snackbarHostState, results, searched)
    }
}
