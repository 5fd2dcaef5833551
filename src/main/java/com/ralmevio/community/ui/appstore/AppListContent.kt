/*
 * Lays out the app list inside a lazy column: each app in the shared list state becomes an AppRow,
 * and clicking a row navigates to the detail route built from that app's id. A spacer follows the
 * rows. The class serves as a function value that receives the list scope to fill.
 */
package com.ralmevio.community.ui.appstore

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.ralmevio.community.data.AppOut

internal class AppListContent(
    private val appsState: MutableState<List<AppOut>>,
    private val nav: NavController,
) : Function1<LazyListScope, Unit> {
    override fun invoke(columnScope: LazyListScope) {
        columnScope.itemsIndexed(
            items = appsState.value,
            key = { idx, app -> "${app.id}_$idx" },
            itemContent = { _, app ->
                AppRow(
                    app = app,
                    onClick = {
                        nav.navigate("app_detail/${app.id}")
                    }
                )
            }
        )
        // The spacer is added after the last row, even when the list is empty.
        columnScope.item {
            Spacer(Modifier.height(16.dp))
        }
    }
}
