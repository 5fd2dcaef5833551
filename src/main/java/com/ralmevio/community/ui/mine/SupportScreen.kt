/*
 * Shows the FAQ list as a screen with an accordion of cards, fetched once from Repo.api through
 * safeCall. Three remembered values hold the state: the FAQs, a loading flag and the id of the
 * open card. The launched effect fills the list and then clears the flag, and those two values
 * pick which branch of the when is drawn. Tapping a card toggles the expanded id, so at most one
 * answer is shown at a time.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.FaqOut
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.safeCall
import com.ralmevio.community.ui.common.EmptyBox
import com.ralmevio.community.ui.common.LoadingBox
import com.ralmevio.community.ui.theme.BrandBlue

/** 客户支持：FAQ 列表（手风琴展开）。 */
@Composable
fun SupportScreen(nav: NavController) {
    val api = Repo.api
    // Starts empty and stays empty when the call returns Err, so a failed load shows the same
    // empty message as a server with no FAQs.
    val list = remember { mutableStateOf<List<FaqOut>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    // Holds the id of the open card, or null when all are closed; since it is one value, opening a
    // card closes whichever was open before.
    val expanded = remember { mutableStateOf<Int?>(null) }

    // Keyed on Unit, so the fetch runs once when the screen enters composition and is not repeated
    // on recomposition.
    LaunchedEffect(Unit) {
        when (val r = safeCall { api.faqs() }) { is ApiResult.Ok -> list.value = r.data; is ApiResult.Err -> {} }
        // Cleared after either result, so the loading box never stays up after a failed call.
        loading.value = false
    }

    Scaffold(topBar = {
        TopAppBar(title = { Text("客户支持", color = Color.White) },
            navigationIcon = { IconButton(onClick = { nav.popBackStack() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null, tint = Color.White) } },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = BrandBlue, titleContentColor = Color.White))
    }) { pad ->
        Column(Modifier.padding(pad).fillMaxSize().background(Color(0xFFF5F6FA))) {
            // Loading must be tested before emptiness, because the list is still empty while the
            // fetch runs and the empty message would otherwise show during loading.
            when {
                loading.value -> LoadingBox()
                list.value.isEmpty() -> EmptyBox("暂无可解答的问题")
                else -> LazyColumn(Modifier.fillMaxSize().padding(12.dp)) {
                    item {
                        Text("常见问题", fontSize = 16.sp, fontWeight = FontWeight.SemiBold,
                            color = Color(0xFF222222), modifier = Modifier.padding(bottom = 8.dp))
                    }
                    // Items are keyed by id, so ids must be unique; LazyColumn rejects duplicate
                    // keys.
                    items(list.value, key = { it.id }) { faq ->
                        Card(Modifier.fillMaxWidth().padding(vertical = 4.dp),
                            shape = RoundedCornerShape(12.dp),
                            colors = CardDefaults.cardColors(containerColor = Color.White)) {
                            // Toggle example: with null open, tapping id 3 sets 3; tapping 3 again
                            // sets null; tapping 5 while 3 is open sets 5.
                            Column(Modifier.fillMaxWidth()
                                .clickable { expanded.value = if (expanded.value == faq.id) null else faq.id }
                                .padding(14.dp)) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    // Pinned entries get a small red badge before the question
                                    // text; the spacer keeps a gap between the badge and the
                                    // question.
                                    if (faq.pinned) {
                                        Text("置顶", color = Color.White, fontSize = 10.sp,
                                            modifier = Modifier.clip(RoundedCornerShape(4.dp))
                                                .background(Color(0xFFF44336)).padding(horizontal = 5.dp, vertical = 1.dp))
                                        Spacer(Modifier.width(6.dp))
                                    }
                                    // Weight 1f gives the question all the width left over, which
                                    // keeps the arrow icon pinned to the right edge.
                                    Text(faq.question, fontSize = 14.5.sp, fontWeight = FontWeight.Medium,
                                        color = Color(0xFF1B2545), modifier = Modifier.weight(1f))
                                    Icon(if (expanded.value == faq.id) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
                                        null, tint = Color(0xFF9AA3B5))
                                }
                                // The answer and its divider are composed only for the card whose
                                // id matches the expanded value.
                                if (expanded.value == faq.id) {
                                    Spacer(Modifier.height(8.dp))
                                    HorizontalDivider(color = Color(0xFFEEF1F6))
                                    Spacer(Modifier.height(8.dp))
                                    Text(faq.answer, fontSize = 13.5.sp, color = Color(0xFF3C4660), lineHeight = 20.sp)
                                }
                            }
                        }
                    }
                    // Trailing spacer leaves room below the last card.
                    item { Spacer(Modifier.height(12.dp)) }
                }
            }
        }
    }
}
