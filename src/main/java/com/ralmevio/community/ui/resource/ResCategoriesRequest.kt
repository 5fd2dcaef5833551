/*
 * Suspends while fetching resource categories from the shared repository API client.
 */
package com.ralmevio.community.ui.resource

import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.ResCategoriesOut

internal suspend fun resCategoriesRequest(): ResCategoriesOut {
    return Repo.api.resCategories()
}
