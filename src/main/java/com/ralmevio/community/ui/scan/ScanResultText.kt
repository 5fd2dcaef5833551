/*
 * Shows the given text at full width with 12 dp padding in 13 sp type, cut off after six lines so
 * long decoded values stay compact.
 */
package com.ralmevio.community.ui.scan

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material3.Text

internal class ScanResultText(private val text: String) { @Composable operator fun invoke() { Text(text, Modifier.padding(12.dp).fillMaxWidth(), fontSize = 13.sp, maxLines = 6) } }
