/*
 * Bold top bar title: a positive channelId shows the channel label, and zero or a negative value
 * shows the general post label.
 */
package com.ralmevio.community.ui.square

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

private class PostScreenTitleText(private val channelId: Int) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(if (channelId > 0) "发到频道" else "发帖", fontWeight = FontWeight.Bold)
    }
}
