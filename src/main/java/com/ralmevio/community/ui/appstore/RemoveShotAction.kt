/*
 * Drops the captured screenshot string from the list state; the minus operator removes only its
 * first match and builds a new list.
 */
package com.ralmevio.community.ui.appstore

import androidx.compose.runtime.MutableState

private class RemoveShotAction(private val s: String, private val shots: MutableState<List<String>>) : () -> Unit {
    override fun invoke() { shots.value = shots.value - s }
}
