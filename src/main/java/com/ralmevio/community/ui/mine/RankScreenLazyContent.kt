/*
 * Supplies the rank screen's lazy-list content as an extension lambda: the user's own rank header,
 * one row per ranked entry opening that user's page, then bottom spacing.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.ralmevio.community.data.RankOut

internal fun RankScreenLazyContent(data: RankOut, nav: NavController): LazyListScope.() -> Unit = {
    item("me") { MyRankBar(data) }
    itemsIndexed(data.items, key = { _, it -> "rk_${it.userId}" }) { _, r ->
        RankRow(r, onClick = { nav.navigate("user/${r.userId}") })
    }
    item { Spacer(Modifier.height(24.dp)) }
}
