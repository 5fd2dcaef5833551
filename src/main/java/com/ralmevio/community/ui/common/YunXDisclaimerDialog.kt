/*
 * Shows a modal disclaimer that the user must accept before the caller goes on. It has a header, a
 * scrollable block of fixed terms text, a tappable agreement checkbox and two buttons. One
 * remembered boolean drives the checkbox's look, the continue button's colours and whether that
 * button can be clicked. onAgree fires only after the box is ticked and continue is pressed.
 * onCancel fires from the cancel button and from any dismiss request, such as back or a tap
 * outside, while the two private helpers give headings and body paragraphs their shared styles.
 */
package com.ralmevio.community.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * The dialog never hides itself, so the caller must stop composing it in both callbacks or it
 * stays on screen.
 */
@Composable
fun YunXDisclaimerDialog(
    onAgree:  () -> Unit,
    onCancel: () -> Unit,
) {
    // Starts false whenever the dialog enters composition, since remember keeps it only while the
    // dialog stays composed, so a reopened dialog asks for consent again.
    var checked by remember { mutableStateOf(false) }
    // Remembered so that toggling the checkbox, which recomposes the dialog, does not reset the
    // reading position.
    val scroll = rememberScrollState()

    // Dismissing maps to cancel, so leaving without the buttons never counts as agreement.
    Dialog(onDismissRequest = onCancel) {
        // fillMaxWidth(0.92f) takes 92% of the width the Dialog window offers, leaving about 4%
        // free on each side.
        Column(
            Modifier
                .fillMaxWidth(0.92f)
                .clip(RoundedCornerShape(18.dp))
                .background(Color.White)
                .padding(horizontal = 20.dp, vertical = 20.dp),
        ) {
            // 标题
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A 17dp corner radius on a 34dp square gives a full circle.
                Box(
                    Modifier.size(34.dp).clip(RoundedCornerShape(17.dp))
                        .background(Color(0xFFF3E8FF)),
                    contentAlignment = Alignment.Center,
                ) {
                    Text("☁", color = Color(0xFF3CC9A4), fontSize = 17.sp)
                }
                Spacer(Modifier.width(10.dp))
                Column {
                    Text("云析 YunX", color = Color(0xFF1B1F23), fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    Text("网盘快速下载 · 第三方开源应用", color = Color(0xFF9CA3AF), fontSize = 10.5.sp)
                }
            }
            Spacer(Modifier.height(14.dp))

            // 内容区
            Column(
                Modifier
                    .fillMaxWidth()
                    .heightIn(max = 330.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(Color(0xFFF8F9FB))
                    .verticalScroll(scroll)
                    .padding(13.dp),
            ) {
                // The container above caps its height at 330dp and scrolls past that. Because
                // verticalScroll comes before padding, the 13dp padding sits inside the scrolled
                // content and moves with it.
                Txt("一、免责声明")
                // Explicit \n breaks force line ends, in addition to wrapping when the width runs
                // out.
                TxtBody("「云析 YunX」为第三方独立开源应用，由原作者 ExampleDev 开发维护，\n与小德社区无任何隶属关系。小德社区仅提供快捷入口，\n不参与其开发、运营，亦不对其功能、内容及稳定性负责。")
                Spacer(Modifier.height(10.dp))
                Txt("二、使用风险自担")
                TxtBody("1. 该应用可解析第三方网盘与视频平台的分享链接。\n2. 下载内容之版权归原作者所有，请在下载后 24 小时内删除。\n3. 请勿将下载内容用于商业用途或二次传播。\n4. 使用网盘账号登录存在被平台风控的风险\n   （原作者亦提示：不建议使用百度网盘）。\n5. 使用本入口所产生的一切后果，由使用者自行承担。")
                Spacer(Modifier.height(10.dp))
                Txt("三、开源协议")
                TxtBody("「云析 YunX」基于 GNU AGPL-3.0 协议开源。\n• 原作者：ExampleDev\n• 项目地址：github.com/ExampleDev/YunX\n• 开源协议：GNU Affero General Public License v3.0\n\n本项目完全免费开源。若你是付费获得的，请立即退款——\n任何收费版本均为他人二次打包，与原作者无关。\n\n小德社区未修改、未内置其任何源代码，\n仅以系统跳转方式调用，本体仍遵循 MIT 协议。")
                Spacer(Modifier.height(10.dp))
                Txt("四、支持平台")
                TxtBody("网盘：夸克 / UC / 迅雷 / 百度 / 123 / 139 / 115 /\n　　　光鸭 / 蓝奏云 / 蓝奏云优享版\n视频：抖音 / 快手 / 微博 / AcFun / 哔哩哔哩 /\n　　　小红书 / Pixiv")
            }

            Spacer(Modifier.height(14.dp))

            // 勾选
            Row(
                Modifier.fillMaxWidth().clickable { checked = !checked }.padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The whole row, label included, toggles checked, and the tap area includes the
                // 4dp vertical padding because clickable precedes it. Unticked, this box is
                // transparent with a grey border; ticked, the fill replaces the border and a check
                // mark appears.
                Box(
                    Modifier.size(19.dp).clip(RoundedCornerShape(5.dp))
                        .background(if (checked) Color(0xFF3CC9A4) else Color.Transparent)
                        .then(if (!checked) Modifier.border(1.5.dp, Color(0xFFD6DCE3), RoundedCornerShape(5.dp)) else Modifier),
                    contentAlignment = Alignment.Center,
                ) {
                    if (checked) Text("✓", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
                Spacer(Modifier.width(9.dp))
                // The label colour also changes with checked, giving a second cue besides the box.
                Text("我已阅读并同意上述声明", color = if (checked) Color(0xFF3A3F45) else Color(0xFF8A939E), fontSize = 12.5.sp)
            }

            Spacer(Modifier.height(14.dp))

            // 按钮
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // 取消
                Box(
                    Modifier.weight(1f).height(44.dp).clip(RoundedCornerShape(22.dp))
                        .background(Color(0xFFF7F8FA)).clickable(onClick = onCancel),
                    contentAlignment = Alignment.Center,
                ) {
                    // Cancel calls onCancel with no condition, just as a dismiss request does; a
                    // 22dp radius on the 44dp height makes both buttons pill-shaped.
                    Text("取消", color = Color(0xFF6B7280), fontSize = 14.sp)
                }
                // 继续
                Box(
                    Modifier.weight(1f).height(44.dp).clip(RoundedCornerShape(22.dp))
                        .background(if (checked) Color(0xFF3CC9A4) else Color(0xFFE3D5F7))
                        .clickable(enabled = checked) { if (checked) onAgree() },
                    contentAlignment = Alignment.Center,
                ) {
                    // While checked is false, the continue button above is disabled by
                    // clickable(enabled = checked), and its lambda checks checked again, so
                    // onAgree runs only with the box ticked; the unticked colours show the
                    // disabled state.
                    Text("继续", color = if (checked) Color.White else Color(0xFFBDB3CC), fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}

/**
 * Section heading style: bold 12.5sp, darker than body text.
 */
@Composable private fun Txt(s: String) {
    Text(s, color = Color(0xFF2D3339), fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
}

/**
 * The built-in 4dp spacer keeps a fixed gap under each heading, so callers add spacing only
 * between sections.
 */
@Composable private fun TxtBody(s: String) {
    Spacer(Modifier.height(4.dp))
    // A fixed 17sp line height keeps the multi-line bodies evenly spaced.
    Text(s, color = Color(0xFF6B7683), fontSize = 11.5.sp, lineHeight = 17.sp)
}

/** 打开云析 YunX：已安装则启动，否则打开项目下载页 */
object YunXJump {
    /** 云析包名（占位，按实际发布包名） */
    private const val PKG = "com.exampledev.yunx"
    private const val PAGE = "https://github.com/ExampleDev/YunX"

    fun smartOpen(ctx: Context) {
        val launch = ctx.packageManager.getLaunchIntentForPackage(PKG)
        val i = launch ?: Intent(Intent.ACTION_VIEW, Uri.parse(PAGE))
        runCatching { ctx.startActivity(i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
            .onFailure { QfToast.fail("无法打开云析") }
    }
}
