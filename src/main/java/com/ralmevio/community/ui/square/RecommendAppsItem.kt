/*
 * Passes caller-owned MutableState to AppRecommendSection. Reading .value here means updates made
 * elsewhere recompose this item, and tapping an app opens "app_detail/<id>".
 */
package com.ralmevio.community.ui.square

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavController

import com.ralmevio.community.data.AppOut

class RecommendAppsItem(
    private val recommendApps: MutableState<List<AppOut>>,
    private val recommendCollapsed: MutableState<Boolean>,
    private val nav: NavController
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        AppRecommendSection(
            apps = recommendApps.value,
            collapsed = recommendCollapsed.value,
            onToggle = remember { { recommendCollapsed.value = !recommendCollapsed.value } },
            onClick = { nav.navigate("app_detail/${it.id}") }
        )
    }
}
