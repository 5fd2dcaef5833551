/*
 * Renders a full-width, single-line search field on a white background and a trailing search icon.
 * The text field writes the caller's keyword state on every keystroke. Tapping the icon launches a
 * coroutine in the caller's scope, and that coroutine calls load with the keyword, category,
 * loading and apps states. Typing alone only changes keyword: no load starts until the icon is
 * tapped.
 */
package com.ralmevio.community.ui.appstore

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.AppOut

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun AppStoreSearchContent(
    keyword: MutableState<String>,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    api: ApiService,
    category: MutableState<String>,
    apps: MutableState<List<AppOut>>
) {
    OutlinedTextField(
        value = keyword.value,
        onValueChange = { keyword.value = it },
        modifier = Modifier.fillMaxWidth(),
        placeholder = { Text("搜索应用名称...") },
        // Search button reloads the list with the current keyword and category
        trailingIcon = {
            IconButton(onClick = {
                scope.launch {
                    // Runs in the launched coroutine, so the click returns at once, and each tap
                    // launches its own separate call.
                    load(loading, api, keyword, category, apps)
                }
            }) {
                Icon(Icons.Default.Search, null)
            }
        },
        singleLine = true,
        colors = OutlinedTextFieldDefaults.colors(
            focusedContainerColor = Color.White,
            unfocusedContainerColor = Color.White
        )
    )
}
