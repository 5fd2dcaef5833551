/*
 * Shows the apps returned by api.myApps() in a scrolling list, fetching them once when the screen
 * enters composition. The remembered apps and loading states carry the fetch result into the UI:
 * the effect fills apps and then clears loading, and the body chooses a loading box, an empty box
 * or the list of AppRow items.
 */
package com.ralmevio.community.ui.appstore

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavController
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.AppOut
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.safeCall
import com.ralmevio.community.ui.common.EmptyBox
import com.ralmevio.community.ui.common.LoadingBox
import com.ralmevio.community.ui.theme.BrandBlue

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppMineScreen(nav: NavController) {
    val api = Repo.api
    // Starts empty, so a fetch that brings no data falls through to the empty message.
    var apps by remember { mutableStateOf<List<AppOut>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    // The Unit key runs the fetch once per entry into composition, not on every recomposition; any
    // result other than ApiResult.Ok leaves apps unchanged.
    LaunchedEffect(Unit) {
        (safeCall{ api.myApps() } as? ApiResult.Ok)?.let { apps = it.data }
        // Cleared whatever the outcome, so the loading box is never left up after the call
        // returns.
        loading = false
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("我上传的") },
                navigationIcon = { IconButton(onClick = { nav.popBackStack() }) { Icon(Icons.Default.ArrowBack, null) } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = BrandBlue, titleContentColor = Color.White)
            )
        }
    ) { pad ->
        Column(Modifier.padding(pad).fillMaxSize().background(Color(0xFFF5F6FA))) {
            // Loading is tested first so the empty message does not flash before the fetch
            // finishes.
            when {
                loading -> LoadingBox()
                apps.isEmpty() -> EmptyBox("你还没有上传过应用")
                else -> LazyColumn(Modifier.fillMaxSize()) {
                    // key combines id and position so duplicate ids stay unique
                    itemsIndexed(apps, key = { i, it -> "${it.id}_$i" }) { _, app ->
                        AppRow(app)
                    }
                }
            }
        }
    }
}
