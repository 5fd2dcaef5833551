/*
 * Builds a creation request from the four form states, sends it through the API and returns the
 * created tool. Name, intro and URL are trimmed, while cover is passed unchanged.
 */
package com.ralmevio.community.ui.square

import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.ToolCreateIn
import com.ralmevio.community.data.ToolOut

internal suspend fun submitTool(
    name: MutableState<String>, cover: MutableState<String>,
    intro: MutableState<String>, url: MutableState<String>,
): ToolOut = Repo.api.createTool(
    ToolCreateIn(
        name.value.trim(),
        cover.value,
        intro.value.trim(),
        url.value.trim(),
    )
)
