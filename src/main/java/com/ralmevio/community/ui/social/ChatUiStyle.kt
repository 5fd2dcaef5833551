/*
 * Turns raw chat data into display values. parseRedAmount takes the first digit run: "pack 88"
 * gives 88, and a run too large for Int gives 0. Zero is also parseTimeMillis's failure value,
 * which fmtChatTime shows as blank. needTimeDivider is false when either time is 0.
 */
package com.ralmevio.community.ui.social

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import java.util.Calendar

/** 从红包内容里提取第一个数字，提取不到返回 0 */
fun parseRedAmount(content: String): Int =
    Regex("(\\d+)").find(content)?.groupValues?.get(1)?.toIntOrNull() ?: 0

/** 时间字符串如"yyyy-MM-dd HH:mm:ss"转毫秒，解析失败返回 0 */
fun parseTimeMillis(s: String): Long {
    return try {
        if (s.length < 19) return 0L
        // Stripping separators leaves yyyyMMddHHmmss digits, so fixed offsets pick each field, and
        // an ISO "T" form also parses.
        val t = s.replace("-", "").replace("T", "").replace(":", "").replace(" ", "")
        val y = t.substring(0, 4).toInt(); val mo = t.substring(4, 6).toInt()
        val d = t.substring(6, 8).toInt(); val h = t.substring(8, 10).toInt()
        val mi = t.substring(10, 12).toInt(); val sec = t.substring(12, 14).toInt()
        // Calendar months are zero-based, hence mo - 1; milliseconds keep the current instant's
        // value.
        Calendar.getInstance().also { it.set(y, mo - 1, d, h, mi, sec) }.timeInMillis
    } catch (_: Throwable) { 0L }
}

/** 时间格式化：今天→时:分；昨天→昨天 时:分；其它→月-日 时:分 */
fun fmtChatTime(s: String): String {
    val ms = parseTimeMillis(s)
    if (ms == 0L) return ""
    val cal = Calendar.getInstance().also { it.timeInMillis = ms }
    val today = Calendar.getInstance()
    val hm = String.format("%02d:%02d", cal[Calendar.HOUR_OF_DAY], cal[Calendar.MINUTE])
    return when {
        cal[Calendar.YEAR] == today[Calendar.YEAR] && cal[Calendar.DAY_OF_YEAR] == today[Calendar.DAY_OF_YEAR] -> hm
        // Yesterday is now minus one day, so on the first of January it rolls back into the
        // previous year.
        Calendar.getInstance().also { it.add(Calendar.DAY_OF_YEAR, -1) }.let {
            cal[Calendar.YEAR] == it[Calendar.YEAR] && cal[Calendar.DAY_OF_YEAR] == it[Calendar.DAY_OF_YEAR]
        } -> "昨天 $hm"
        else -> String.format("%02d-%02d %s", cal[Calendar.MONTH] + 1, cal[Calendar.DAY_OF_MONTH], hm)
    }
}

/** 复制私信文本到剪贴板 */
fun copyPmText(ctx: Context, text: String) {
    // Any failure, such as a missing clipboard service, is swallowed and no toast shows.
    runCatching {
        val cm = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText("ralmevio", text))
        Toast.makeText(ctx, "已复制", Toast.LENGTH_SHORT).show()
    }
}

/** 是否需要插入时间分隔条：本条与上条间隔 > 5 分钟 */
fun needTimeDivider(prevMs: Long, curMs: Long): Boolean =
    prevMs != 0L && curMs != 0L && curMs - prevMs > 5 * 60 * 1000
