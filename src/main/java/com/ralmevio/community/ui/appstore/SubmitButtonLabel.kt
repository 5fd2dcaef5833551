/*
 * Chooses the submit button's text from the submitting flag, showing the in-progress text while it
 * is true and the submit prompt otherwise.
 */
package com.ralmevio.community.ui.appstore

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun RowScope.SubmitButtonLabel(submitting: MutableState<Boolean>) {
    Text(if (submitting.value) "提交中..." else "提交审核")
}
