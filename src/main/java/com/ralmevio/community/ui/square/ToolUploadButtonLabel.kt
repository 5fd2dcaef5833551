/*
 * Fills the upload button's row according to the submitting flag. While it is true, the row shows
 * an 18 dp white spinner, an 8 dp gap and bold in-progress text. Otherwise it shows bold 15 sp
 * submit-for-review text. ToolUploadClick sets the flag and submitToolUpload clears it.
 */
package com.ralmevio.community.ui.square

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material3.Text

@Composable
fun RowScope.ToolUploadButtonLabel(submitting: MutableState<Boolean>) {
    // Reading the state value here makes the label recompose whenever the flag changes.
    if (submitting.value) {
        CircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            color = Color.White,
            strokeWidth = 2.dp,
        )
        Spacer(Modifier.width(8.dp))
        Text("提交中…", fontWeight = FontWeight.Bold)
    } else {
        Text("提交审核", fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}
