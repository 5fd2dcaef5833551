/*
 * Declares a private composable that draws the chat tab title in bold.
 */
package com.ralmevio.community.ui.chat

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

@Composable
private fun ChatTabTitle() { Text("消息", fontWeight = FontWeight.Bold) }
