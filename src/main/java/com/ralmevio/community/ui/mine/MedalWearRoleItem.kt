/*
 * Renders one lazy-grid cell as a rounded, padded row whose badge, title and caption all follow
 * the string held in roleTagState. The state is read during composition, so a write to it
 * elsewhere recomposes the row. Only "official" and "tech" are matched exactly; every other value
 * takes the vip branch.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralmevio.community.ui.common.VBadge

/**
 * The caller owns and writes roleTagState; this item only reads it.
 */
internal class MedalWearRoleItem(private val roleTagState: MutableState<String>) {
    @Composable
    operator fun LazyGridItemScope.invoke() {
        Row(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(Color(0xFFFAFAFB))
                .padding(horizontal = 13.dp, vertical = 11.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Three-way choice: "official" and "tech" pass their own tag to VBadge, and any other
            // value, such as "admin", passes "vip".
            if (roleTagState.value == "official") {
                VBadge("official", 20.dp)
            } else if (roleTagState.value == "tech") {
                VBadge("tech", 20.dp)
            } else {
                VBadge("vip", 20.dp)
            }
            // Keeps a fixed 9dp gap between the badge and the text column.
            Spacer(Modifier.width(9.dp))
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // The title branches on the same values as the badge, so the two always agree.
                Text(
                    if (roleTagState.value == "official") "\u5B98\u65B9\u4EBA\u5458 V" else if (roleTagState.value == "tech") "\u6280\u672F\u4EBA\u5458 V" else "\u5927\u4F1A\u5458 V",
                    color = T1,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                )
                // The caption has only two cases: "official" and "tech" share one string, and
                // every other value gets the second.
                Text(
                    if (roleTagState.value == "official" || roleTagState.value == "tech") "\u8EAB\u4EFD\u6807\u8BC6\uFF0C\u7531\u7BA1\u7406\u5458\u5206\u914D\uFF0C\u65E0\u9700\u4F69\u6234" else "\u4F1A\u5458\u4E13\u5C5E\uFF0C\u5F00\u901A\u671F\u95F4\u81EA\u52A8\u663E\u793A",
                    color = T3,
                    fontSize = 10.5.sp,
                )
            }
        }
    }
}
