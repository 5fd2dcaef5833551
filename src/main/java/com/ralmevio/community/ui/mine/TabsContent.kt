/*
 * Composable content for two tabs that share one MutableIntState: each tab shows as selected when
 * the state holds its index, 0 or 1, and a click writes that index back.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class TabsContent(private val tab: MutableIntState) : @Composable () -> Unit {
    @Composable override fun invoke() {
        // remember without keys keeps the first action built here, tied to the state object it
        // first saw.
        Tab(selected = tab.intValue == 0, onClick = remember { SelectFirstTab(tab) }, text = {
            Text("我的发布", Modifier.padding(12.dp))
        })
        Tab(selected = tab.intValue == 1, onClick = remember { SelectSecondTab(tab) }, text = {
            Text("我关注的频道", Modifier.padding(12.dp))
        })
    }
}
