/*
 * Builds a horizontal row of filter chips, one for each category pair. A chip shows as selected
 * when its id equals the current category state. A click calls CategoryClickAction with that id,
 * the coroutine scope, the API service and the shared category, loading, keyword and app-list
 * states.
 */
package com.ralmevio.community.ui.appstore

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.AppOut
import kotlinx.coroutines.CoroutineScope

internal class CategoryRowContent(
    private val cats: List<Pair<String, String>>,
    private val categoryState: MutableState<String>,
    private val scope: CoroutineScope,
    private val loadingState: MutableState<Boolean>,
    private val api: ApiService,
    private val keywordState: MutableState<String>,
    private val appsState: MutableState<List<AppOut>>,
) : Function1<LazyListScope, Unit> {
    override fun invoke(rowScope: LazyListScope) {
        // Items are addressed by position with no key, so chips are tracked by index within the
        // category list.
        rowScope.items(cats.size) { index ->
            val (catId, catLabel) = cats[index]
            FilterChip(
                selected = categoryState.value == catId,
                onClick = {
                    CategoryClickAction(
                        catId,
                        scope,
                        categoryState,
                        loadingState,
                        api,
                        keywordState,
                        appsState,
                    )
                },
                label = { CategoryLabel(catLabel) },
            )
        }
    }
}
