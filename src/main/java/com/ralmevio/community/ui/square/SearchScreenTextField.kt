/*
 * Shows a single-line, full-width outlined text field bound both ways to keywordState, so the
 * search actions read the text the user last typed.
 */
package com.ralmevio.community.ui.square

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@Composable
internal fun SearchScreenTextField(keywordState: MutableState<String>) {
    // Reading the state here makes this composable recompose after every edit.
    val keyword = keywordState.value

    // Both container colours are white, so the background stays the same when the field gains or
    // loses focus.
    OutlinedTextField(
        value = keyword,
        onValueChange = { keywordState.value = it },
        modifier = Modifier.fillMaxWidth(),
        placeholder = { Text("\u641c\u7d22") },
        singleLine = true,
        colors = OutlinedTextFieldDefaults.colors(
            focusedContainerColor = Color.White,
            unfocusedContainerColor = Color.White
        )
    )
}
