/*
 * Fills a lazy list for the rank screen: the viewer's own rank bar first, then one tappable row
 * per ranked user, then a 16 dp spacer at the bottom.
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

private class RankLazyColumnContent(
    private val data: RankOut,
    private val nav: NavController,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.item(key = "me") {
            MyRankBar(data)
        }
        // The "rk_" prefix keeps row keys apart from the "me" key. Each userId must be unique in
        // items, because lazy lists reject repeated keys. Tapping a row navigates to
        // user/<userId>.
        scope.itemsIndexed(
            data.items,
            key = { _, u -> "rk_${u.userId}" },
        ) { _, user ->
            RankRow(user) { nav.navigate("user/${user.userId}") }
        }
        scope.item {
            Spacer(Modifier.height(16.dp))
        }
    }
}
