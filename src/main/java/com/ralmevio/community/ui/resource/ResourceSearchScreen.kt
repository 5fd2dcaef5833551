/*
 * Composes a resource search page: a top bar with a back button, a single-line keyword field and a
 * search button, and a body that shows a hint, loading skeletons, an empty message or the result
 * list. The keyword, loading flag, results and a has-searched flag live in remembered state inside
 * the composable. The keyboard search action and the search button both call the same
 * doSearch, which fetches up to 30 resources in a coroutine and writes the state back.
 * Recomposition then picks the body from that state, and tapping a row navigates to that
 * resource's detail route.
 */
package com.ralmevio.community.ui.resource

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.ResourceOut
import com.ralmevio.community.data.safeCall
import com.ralmevio.community.ui.common.ListContainer
import com.ralmevio.community.ui.common.ListDS
import com.ralmevio.community.ui.common.ListEmpty
import com.ralmevio.community.ui.common.wpCardBg

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.filled.ArrowBackIosNew
import com.ralmevio.community.ui.common.ListSkeleton

// Back navigation icon
private val backIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.ArrowBackIosNew, "返回", Modifier.size(19.dp), tint = ListDS.textMain)
}

// Loading placeholder inside the list container
private val loadingSkeleton: @Composable ColumnScope.() -> Unit = {
    ListSkeleton(5, 90)
}

@Composable
fun ResourceSearchScreen(nav: NavController) {
    // The field edits this raw text; it is trimmed only when a search starts, so leading or
    // trailing spaces stay visible while typing.
    val kwState = remember { mutableStateOf("") }
    var kw by kwState
    val loadingState = remember { mutableStateOf(false) }
    var loading by loadingState
    val resultState = remember { mutableStateOf<List<ResourceOut>>(emptyList()) }
    var result by resultState
    // Stays false until the first request finishes, so the body can tell "never searched" apart
    // from "searched and found nothing".
    val searchedState = remember { mutableStateOf(false) }
    var searched by searchedState
    var scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }

    Scaffold(
        topBar = {
            Column(
                Modifier
                    .background(wpCardBg())
                    .windowInsetsPadding(WindowInsets.statusBars),
            ) {
                Row(
                    Modifier.fillMaxWidth().height(56.dp).padding(horizontal = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    IconButton(onClick = { nav.popBackStack() }, modifier = Modifier.size(40.dp)) {
                        backIcon()
                    }
                    Row(
                        modifier = Modifier
                            .weight(1f).height(44.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(ListDS.primarySoft)
                            .padding(horizontal = 12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(
                            Icons.Filled.Search, null, modifier = Modifier.size(18.dp),
                            tint = ListDS.primary,
                        )
                        Spacer(Modifier.width(7.dp))
                        // The hint Text and the field share this Box, so the hint is drawn in the
                        // same spot beneath the field and disappears as soon as kw has any
                        // character.
                        Box(modifier = Modifier.weight(1f)) {
                            if (kw.isEmpty()) {
                                Text(
                                    "搜索资源名称",
                                    color = ListDS.textHint, fontSize = 14.sp,
                                )
                            }
                            BasicTextField(
                                value = kw,
                                onValueChange = { kw = it },
                                modifier = Modifier.fillMaxWidth(),
                                textStyle = TextStyle(
                                    color = ListDS.textMain,
                                    fontSize = 14.sp,
                                ),
                                keyboardOptions = KeyboardOptions(
                                    imeAction = ImeAction.Search,
                                ),
                                keyboardActions = KeyboardActions(
                                    onSearch = SearchKeyboardAction(scope, kwState, loadingState, snackbar, resultState, searchedState),
                                ),
                                singleLine = true,
                                cursorBrush = SolidColor(ListDS.primary),
                            )
                        }
                        // The clear icon only empties kw; the current results and the searched
                        // flag stay as they are until the next search.
                        if (kw.isNotEmpty()) {
                            Icon(
                                Icons.Filled.Close, "清空", modifier = Modifier.size(16.dp)
                                    .clickable { kw = "" },
                                tint = ListDS.textHint,
                            )
                        }
                    }
                    Spacer(Modifier.width(8.dp))
                    // 显式「搜索」按钮
                    Text(
                        "搜索",
                        modifier = Modifier.clip(RoundedCornerShape(50))
                            .clickable(onClick = SearchButtonAction(scope, kwState, loadingState, snackbar, resultState, searchedState))
                            .padding(horizontal = 8.dp, vertical = 6.dp),
                        color = ListDS.primary, fontSize = 14.sp,
                    )
                }
                // 分割线
                HorizontalDivider(
                    thickness = 0.5.dp, color = ListDS.divider,
                )
            }
        },
        snackbarHost = { SnackbarHost(snackbar) },
        containerColor = Color.White,
    ) { pad ->
        Box(Modifier.padding(pad).fillMaxSize().background(wpCardBg())) {
            // Branch order matters: loading is checked first, so a new search over existing
            // results shows the skeleton rows, and the start hint is checked before the
            // empty-results case.
            when {
                loading -> Column(Modifier.padding(top = 14.dp)) {
                    ListContainer(loadingSkeleton)
                }
                !searched -> ListEmpty("输入关键词开始搜索")
                result.isEmpty() -> ListEmpty("没有找到相关资源")
                else -> LazyColumn(
                    contentPadding = PaddingValues(top = 14.dp, bottom = 24.dp),
                    content = ResultsLazyList(resultState, nav),
                )
            }
        }
    }
}

/** 字节 → 人类可读 */
internal fun fmtSearchSize(b: Long): String {
    if (b <= 0) return "—"
    val kb = b / 1024.0; val mb = kb / 1024; val gb = mb / 1024
    return when {
        gb >= 1 -> "%.2f GB".format(gb)
        mb >= 1 -> "%.1f MB".format(mb)
        else    -> "%.0f KB".format(kb)
    }
}

/** 搜索资源：关键词去空白后请求，结果写入 results；按钮与键盘搜索共用 */
internal fun doSearch(
    scope: CoroutineScope,
    keyword: MutableState<String>,
    loading: MutableState<Boolean>,
    snackbar: SnackbarHostState,
    results: MutableState<List<ResourceOut>>,
    searched: MutableState<Boolean>,
) {
    val s = keyword.value.trim()
    // A blank keyword is ignored, and so is a second trigger while a request is in flight, so
    // pressing search and the keyboard key together sends only one request.
    if (s.isBlank() || loading.value) return
    loading.value = true
    scope.launch {
        // The trimmed text is sent, not the raw keyword, so "  abc " is searched as "abc"; safeCall
        // turns the outcome into Ok or Err instead of letting it escape the coroutine.
        when (val r = safeCall { searchResources(s) }) {
            is ApiResult.Ok  -> results.value = r.data.items
            // The snackbar shows in its own coroutine, so the flags below are reset at once.
            is ApiResult.Err -> scope.launch { snackbar.showSnackbar(r.message) }
        }
        // Both flags are set on success and on error alike, so after a failed first search the
        // body shows the no-results message rather than the start hint.
        loading.value = false; searched.value = true
    }
}
