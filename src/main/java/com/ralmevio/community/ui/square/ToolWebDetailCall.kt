/*
 * Fetches one tool's details by id from the shared API when invoked.
 */
package com.ralmevio.community.ui.square

import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.ToolOut

internal class ToolWebDetailCall(private val toolId: Int) {
    suspend operator fun invoke(): ToolOut = Repo.api.toolDetail(toolId)
}
