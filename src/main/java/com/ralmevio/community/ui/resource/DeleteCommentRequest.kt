/*
 * Deletes a comment by its id and returns the raw Retrofit Response, so the caller must check its
 * status.
 */
package com.ralmevio.community.ui.resource

import com.ralmevio.community.data.Repo
import com.ralmevio.community.ui.common.UiComment
import retrofit2.Response

internal suspend fun deleteCommentRequest(c: UiComment): Response<Unit> {
    return Repo.api.deleteResourceComment(c.id)
}
