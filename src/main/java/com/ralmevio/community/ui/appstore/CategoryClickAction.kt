/*
 * Handles a category tap by storing the chosen key in the shared category state and then launching
 * load in the given scope.
 */
package com.ralmevio.community.ui.appstore

import androidx.compose.runtime.MutableState

import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.AppOut

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CategoryClickAction(
    key: String,
    scope: CoroutineScope,
    category: MutableState<String>,
    loading: MutableState<Boolean>,
    api: ApiService,
    keyword: MutableState<String>,
    apps: MutableState<List<AppOut>>
) {
    // This is set before the launch, so load reads the new key.
    category.value = key
    scope.launch {
        load(loading, api, keyword, category, apps)
    }
}
