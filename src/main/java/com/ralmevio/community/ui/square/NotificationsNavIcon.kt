/*
 * Composable navigation icon: an IconButton showing a text chevron in the headline style that pops
 * the NavController back stack when tapped.
 */
package com.ralmevio.community.ui.square

import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

internal class NotificationsNavIcon(
    private val nav: NavController,
) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    // The Boolean from popBackStack is ignored, so an empty back stack simply does nothing.
    IconButton(onClick = { nav.popBackStack() }) {
      Text("‹", style = MaterialTheme.typography.headlineMedium)
    }
  }
}
