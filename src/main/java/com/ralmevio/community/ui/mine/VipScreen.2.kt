/*
 * Draws one selectable VIP plan card in Compose: the plan name, its price in coins and its length
 * in days. PlanCard holds no selection state of its own. The caller passes isSelected and a badge
 * string, and gets taps back through onClick. The file-level colors give the selected and
 * unselected looks. VipOrange is internal so other files in the module can reuse it.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralmevio.community.data.VipPlan
import androidx.compose.material3.Text

internal val VipOrange = Color(0xFFF5984A)
private val VipCream = Color(0xFFFFF6ED)
private val VipLightGray = Color(0xFF999999)

// 套餐卡：选中时放大到 1.0 并高亮边框，badge 非空时在左上角显示角标
@Composable
private fun PlanCard(
    plan: VipPlan,
    isSelected: Boolean,
    badge: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Unselected cards shrink to 97% and the selected one springs back to 100%. With a damping
    // ratio below 1 the spring overshoots a little, so going from 0.97 to 1.0 briefly passes 1.0
    // before it settles.
    val scale by animateFloatAsState(
        targetValue = if (isSelected) 1f else 0.97f,
        animationSpec = spring(dampingRatio = 0.62f, stiffness = 640f),
        label = "pscale",
    )
    // Scale sits on the outer Box, so the badge grows and shrinks together with the card. TopStart
    // is the corner the badge is anchored to.
    Box(modifier = modifier.scale(scale), contentAlignment = Alignment.TopStart) {
        // The fixed 132dp height keeps cards of the same size whatever the name length. clip comes
        // before background and clickable so the fill and the touch area follow the rounded
        // corners, and border repeats the same 14dp shape.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(132.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(if (isSelected) VipCream else Color.White)
                .border(
                    width = if (isSelected) 2.dp else 1.5.dp,
                    color = if (isSelected) VipOrange else Color(0xFFDDDDDD),
                    shape = RoundedCornerShape(14.dp),
                )
                .clickable { onClick() }
                .padding(horizontal = 6.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            Text(
                text = plan.name,
                color = Color(0xFF555555),
                fontSize = 12.5.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(7.dp))
            // Bottom alignment makes the small unit label sit on the baseline area of the large
            // price. The label's 3dp bottom padding lifts it slightly.
            Row(verticalAlignment = Alignment.Bottom) {
                Text(
                    text = "${plan.price}",
                    color = Color(if (isSelected) 0xFFC9762E else 0xFF333333),
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Black,
                )
                Text(
                    text = " 金币",
                    color = VipLightGray,
                    fontSize = 9.5.sp,
                    modifier = Modifier.padding(bottom = 3.dp),
                )
            }
            Spacer(Modifier.height(6.dp))
            Text(
                text = "${plan.days} 天",
                color = VipLightGray,
                fontSize = 10.5.sp,
                textAlign = TextAlign.Center,
            )
        }
        // An empty badge string means no badge is drawn.
        if (badge.isNotEmpty()) {
            Box(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .offset(x = (-3).dp, y = (-8).dp)
                    .clip(RoundedCornerShape(9.dp))
                    .background(Brush.linearGradient(listOf(Color(0xFFFF6B6B), Color(0xFFFF4757))))
                    .padding(horizontal = 7.dp, vertical = 2.dp),
            ) {
                Text(
                    text = badge,
                    color = Color.White,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}
