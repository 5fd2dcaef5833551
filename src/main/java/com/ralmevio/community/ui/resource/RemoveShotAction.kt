/*
 * Click action that removes the first entry equal to s; an absent entry changes nothing.
 */
package com.ralmevio.community.ui.resource

import androidx.compose.runtime.snapshots.SnapshotStateList

internal fun RemoveShotAction(shots: SnapshotStateList<String>, s: String): () -> Unit =
    { shots.remove(s) }
