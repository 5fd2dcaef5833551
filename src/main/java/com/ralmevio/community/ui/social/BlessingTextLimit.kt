/*
 * Stores the blessing text cut to its first 40 characters.
 */
package com.ralmevio.community.ui.social

import androidx.compose.runtime.MutableState

internal class BlessingTextLimit(private val blessing: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) { blessing.value = it.take(40) }
}
