/*
 * Builds the login screen's styled views: an input field, a filled primary button and an outlined
 * secondary button. Each factory sets its own LinearLayout params, so callers can use a plain
 * addView and still get full width and the margin.
 */
package com.ralmevio.community.ui

import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

/** 输入框与按钮样式 */
object LoginUi {
    fun edit(a: AppCompatActivity, hintText: String): EditText = EditText(a).apply {
        setHint(hintText); setHintTextColor(Ui.TEXT_SUB); setTextColor(Ui.TEXT)
        background = Ui.roundStroke(Ui.CARD, Ui.DIVIDER, 12, a)
        setPadding(Ui.dp(a, 14f), Ui.dp(a, 14f), Ui.dp(a, 14f), Ui.dp(a, 14f))
        // The bottom margin spaces stacked fields; a button added below adds its own top margin on
        // top of this.
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            .apply { bottomMargin = Ui.dp(a, 10f) }
    }
    fun action(a: AppCompatActivity, t: String): TextView = Ui.tv(a, t, 16f, Ui.ON_ACCENT, true).apply {
        gravity = Gravity.CENTER; setPadding(0, Ui.dp(a, 15f), 0, Ui.dp(a, 15f))
        background = Ui.gradient(a, 14)
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            .apply { topMargin = Ui.dp(a, 6f) }
    }
    fun outline(a: AppCompatActivity, t: String): TextView = Ui.tv(a, t, 14f, Ui.CYAN, true).apply {
        gravity = Gravity.CENTER; setPadding(0, Ui.dp(a, 13f), 0, Ui.dp(a, 13f))
        // Uses a card fill and a cyan stroke instead of the gradient that action uses, with the
        // same 14 argument.
        background = Ui.roundStroke(Ui.CARD, Ui.CYAN, 14, a)
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            .apply { topMargin = Ui.dp(a, 10f) }
    }
}
