/*
 * Renders one row with a compact tip pill on the left and a wide download button on the right. All
 * state belongs to the caller and comes in as MutableState holders, so this row writes the
 * caller's state instead of keeping its own. The tip pill only sets the shared tip flag to true.
 * The button's click handler and content both get the same locked flag, so they agree within each
 * composition.
 */
package com.ralmevio.community.ui.resource

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralmevio.community.data.ResourceOut
import androidx.compose.material3.Text

/**
 * Implements a composable function type, so an instance can fill any slot that expects a
 * composable lambda.
 */
internal class DonateRowContent(
    private val res: ResourceOut,
    private val showTip: MutableState<Boolean>,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val snackbar: androidx.compose.material3.SnackbarHostState,
    private val rid: Int,
    private val resource: MutableState<ResourceOut?>,
    private val loading: MutableState<Boolean>,
    private val dlChooseUrl: MutableState<String>,
    private val dlDialogName: MutableState<String>,
    private val showDlChoose: MutableState<Boolean>,
) : @Composable () -> Unit {
    /**
     * Reads res again on each recomposition, so the locked flag follows changes to isPaid and
     * unlocked.
     */
    @Composable
    override fun invoke() {

    // ── Donate row: small tip left, wide download right ──
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Tip button (compact)
        Row(
            Modifier
                .clip(RoundedCornerShape(50))
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .clickable(onClick = remember { { showTip.value = true } })
                .padding(horizontal = 14.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null content description marks the heart as decorative, and the text beside it
            // carries the label.
            Icon(Icons.Filled.Favorite, null, Modifier.size(15.dp), tint = Color(0xFFF06292))
            Spacer(Modifier.width(5.dp))
            Text("打赏", fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurface)
        }
        // Fixed gap between the pill and the button. The button's weight takes whatever width is
        // left.
        Spacer(Modifier.width(9.dp))
        // Download button — wide, flat, rounded-pill
        val paidLocked = res.isPaid && !res.unlocked
        // With zero horizontal content padding, the whole weighted width goes to the button
        // content.
        Button(
            onClick = PurchaseDownloadAction(scope, paidLocked, snackbar, res, rid, resource, loading, dlChooseUrl, dlDialogName, showDlChoose),
            modifier = Modifier.weight(1f),
            shape = RoundedCornerShape(50),
            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary, contentColor = Color.White),
            elevation = ButtonDefaults.buttonElevation(defaultElevation = 0.dp),
            contentPadding = PaddingValues(horizontal = 0.dp, vertical = 11.dp),
        ) {
            // Gets the same paidLocked value as the click handler above.
            DownloadButtonContent(paidLocked, res)
        }
    }
    }
}
