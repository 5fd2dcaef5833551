/*
 * Wraps the repository's category call as a suspending invocable that returns the API's
 * ResCategoriesOut unchanged.
 */
package com.ralmevio.community.ui.common

import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.ResCategoriesOut

internal class CategoryScreenCategoriesRequest {
    suspend operator fun invoke(): ResCategoriesOut = Repo.api.resCategories()
}
