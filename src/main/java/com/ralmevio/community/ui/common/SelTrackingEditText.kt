/*
 * An EditText that passes every selection change, after the base handling, to LastSelection.update
 * with its start and end.
 */
package com.ralmevio.community.ui.common

import android.content.Context
import android.widget.EditText

/** 记录 EditText 最后一次选区位置。 */
class SelTrackingEditText(context: Context) : EditText(context) {
    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        LastSelection.update(selStart, selEnd)
    }
}
