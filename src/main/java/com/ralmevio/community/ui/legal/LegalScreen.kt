/*
 * Provides the two legal text pages and the consent row that links to them. LegalScreen maps a
 * LegalType to a title and a body string from LegalText, then shows the body in a scrollable white
 * column under a blue top bar whose back button calls onBack. AgreementCheckbox keeps no state of
 * its own. The caller owns the checked flag and gets changes through onCheckedChange, and the two
 * underlined phrases in the label call onOpenPrivacy or onOpenDisclaimer. NOT_AGREED_HINT is a
 * constant message for the unchecked case, and nothing in this file displays it.
 */
package com.ralmevio.community.ui.legal

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralmevio.community.core.LegalText
import com.ralmevio.community.ui.theme.BrandBlue

/**
 * 隐私政策 / 免责声明 公共页面。
 */
enum class LegalType { PRIVACY, DISCLAIMER }

/**
 * 协议 checkbox 未勾选时的提示文案。
 */
val NOT_AGREED_HINT: String = "请先阅读并同意《用户隐私政策》和《免责声明》"

@Composable
fun LegalScreen(
    onBack: () -> Unit,
    type: LegalType,
) {
    // Both when blocks cover every LegalType value with no else branch, so adding an enum value
    // stops compilation until it gets a title and a body here.
    val title = when (type) {
        LegalType.PRIVACY -> "用户隐私政策"
        LegalType.DISCLAIMER -> "免责声明"
    }
    val body = when (type) {
        LegalType.PRIVACY -> LegalText.PRIVACY
        LegalType.DISCLAIMER -> LegalText.DISCLAIMER
    }
    // In the Column below, the scaffold inset is applied before the background, so the white area
    // starts under the top bar. The 18 dp padding comes after verticalScroll, so it scrolls with
    // the text rather than staying fixed.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "返回",
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = BrandBlue,
                    titleContentColor = Color.White,
                ),
            )
        },
    ) { pad ->
        Column(
            modifier = Modifier
                .padding(pad)
                .fillMaxSize()
                .background(Color.White)
                .verticalScroll(rememberScrollState())
                .padding(18.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                body,
                color = Color(0xFF2C3550),
                fontSize = 14.sp,
                lineHeight = 23.sp,
            )
            // The gap separates the body from the contact line.
            Spacer(Modifier.height(30.dp))
            Text(
                "如对内容有疑问，请联系：support@contact.example",
                color = Color(0xFF9AA3B5),
                fontSize = 12.sp,
            )
            // Trailing space so the last line is not flush with the bottom edge when fully
            // scrolled.
            Spacer(Modifier.height(40.dp))
        }
    }
}

/**
 * 隐私政策 + 免责声明协议勾选框，点击对应文字打开相应页面。
 */
@Composable
fun AgreementCheckbox(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    onOpenPrivacy: () -> Unit,
    onOpenDisclaimer: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The box shows only the value passed in; it changes on screen only after the caller feeds
        // the new value from onCheckedChange back into checked.
        Checkbox(
            checked = checked,
            onCheckedChange = onCheckedChange,
            modifier = Modifier.size(22.dp),
        )
        Spacer(Modifier.width(2.dp))
        // Only the two bracketed titles carry links, so tapping the plain words does nothing. This
        // Text has no click handler, so tapping the label never toggles the checkbox.
        val annotated = buildAnnotatedString {
            append("我已阅读并同意")
            // 这段文字是链接：点击打开隐私政策页
            pushLink(LinkAnnotation.Clickable("privacy") { onOpenPrivacy() })
            withStyle(
                SpanStyle(
                    color = BrandBlue,
                    textDecoration = TextDecoration.Underline,
                )
            ) {
                append("《用户隐私政策》")
            }
            // Closes the privacy link; without it the following text and the disclaimer link would
            // fall inside that link's range. withStyle already closes its own style span.
            pop()
            append("和")
            // The tag string only labels the annotation; the lambda is what runs on tap.
            pushLink(LinkAnnotation.Clickable("disclaimer") { onOpenDisclaimer() })
            withStyle(
                SpanStyle(
                    color = BrandBlue,
                    textDecoration = TextDecoration.Underline,
                )
            ) {
                append("《免责声明》")
            }
            pop()
        }
        // 每个链接是自己的点击目标（无障碍服务与测试也能逐个点到）
        Text(
            text = annotated,
            style = TextStyle(
                color = Color(0xFF6B7A99),
                fontSize = 12.5.sp,
            ),
        )
    }
}
