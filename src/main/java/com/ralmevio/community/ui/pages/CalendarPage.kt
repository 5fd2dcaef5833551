/*
 * Builds the calendar page: a Monday-first month grid whose cells show lunar data from Lunar.info,
 * a per-day detail dialog, and a list of countdown events kept in EventStore. The field shown
 * holds the month being displayed. The navigation buttons change shown and call render, which
 * rebuilds the grid from scratch. The add and delete dialogs write to EventStore and then call
 * loadEvents to rebuild the event list. build must run first, because it assigns the lateinit
 * views that render and loadEvents use.
 */
package com.ralmevio.community.ui.pages

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.ralmevio.community.core.Lunar
import com.ralmevio.community.ui.Ui
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.json.JSONObject

/**
 * 日历页：公历月视图 + 农历（干支/生肖/节气/节日）+ 日程·倒计时。
 * 日程用 EventStore 存；点日期显示当天详情 + 一键加日程。
 */
class CalendarPage(ctx: Context) : BasePage(ctx) {

    /**
     * Only its year and month are read. Calendar.add clamps the day, so 31 January plus one month
     * becomes the last day of February.
     */
    private val shown: Calendar = Calendar.getInstance()   // 当前显示的月

    /**
     * Assigned in build; calling render before build throws UninitializedPropertyAccessException.
     */
    private lateinit var headerTv: TextView
    private lateinit var gridBox: LinearLayout

    /**
     * Filled only by loadEvents, which clears it first.
     */
    private lateinit var eventBox: LinearLayout

    override fun build(): View {
        val col = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }
        col.setPadding(dp(10f), 0, dp(10f), dp(20f))

        // 月份导航条
        val nav = LinearLayout(ctx).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL; setPadding(0, dp(10f), 0, dp(6f)) }
        // Calendar.add carries across years, so stepping back from January 2024 shows December
        // 2023.
        val prev = Ui.tv(ctx, "‹", 26f, Ui.CYAN, true).apply { setPadding(dp(16f), dp(4f), dp(16f), dp(4f)); setOnClickListener { shown.add(Calendar.MONTH, -1); render() } }
        headerTv = Ui.tv(ctx, "", 17f, Ui.TEXT, true).apply { gravity = Gravity.CENTER }
        val next = Ui.tv(ctx, "›", 26f, Ui.CYAN, true).apply { setPadding(dp(16f), dp(4f), dp(16f), dp(4f)); setOnClickListener { shown.add(Calendar.MONTH, 1); render() } }
        val todayBtn = Ui.tv(ctx, "今天", 12f, Ui.ON_ACCENT, true).apply {
            setPadding(dp(12f), dp(6f), dp(12f), dp(6f)); background = Ui.gradient(ctx, 14)
            // Resets shown to the current date, which also brings back the today highlight in
            // render.
            setOnClickListener { shown.time = Date(); render() }
        }
        // The header takes all spare width (weight 1), so the arrows and the today button keep
        // their natural size.
        nav.addView(prev); nav.addView(headerTv, LinearLayout.LayoutParams(0, -2, 1f)); nav.addView(todayBtn); nav.addView(next)
        col.addView(nav)

        // 星期表头
        val wk = LinearLayout(ctx).apply { orientation = LinearLayout.HORIZONTAL }
        // The order starts on Monday to match the startBlank offset computed in render.
        for (d in arrayOf("一", "二", "三", "四", "五", "六", "日")) {
            wk.addView(Ui.tv(ctx, d, 12f, Ui.TEXT_SUB).apply { gravity = Gravity.CENTER }, LinearLayout.LayoutParams(0, -2, 1f))
        }
        col.addView(wk)

        gridBox = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }; col.addView(gridBox)

        // 日程区
        val evHead = LinearLayout(ctx).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL; setPadding(0, dp(18f), 0, dp(8f)) }
        evHead.addView(Ui.tv(ctx, "日程 · 倒计时", 15f, Ui.TEXT_SUB, true), LinearLayout.LayoutParams(0, -2, 1f))
        val addEv = Ui.tv(ctx, "+ 添加", 13f, Ui.CYAN, true).apply { setOnClickListener { addEvent() } }
        evHead.addView(addEv)
        col.addView(evHead)
        eventBox = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }; col.addView(eventBox)

        // This runs after gridBox, headerTv and eventBox are assigned, as both calls need them.
        render(); loadEvents()
        return page("日历", col)
    }

    private fun render() {
        val year = shown.get(Calendar.YEAR); val month = shown.get(Calendar.MONTH) + 1
        headerTv.text = "$year 年 $month 月"
        gridBox.removeAllViews()
        // A clone is used so that setting the first day does not change shown.
        val first = (shown.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, 1) }
        // 周一为首：Java 周日=1..周六=7 → 转成 0..6（周一0）
        val startBlank = (first.get(Calendar.DAY_OF_WEEK) - 2 + 7) % 7
        // startBlank maps Sunday (1) to (1-2+7)%7 = 6 and Monday (2) to 0, so the first day lands
        // under the correct column.
        val days = first.getActualMaximum(Calendar.DAY_OF_MONTH)
        val todayCal = Calendar.getInstance()
        val isThisMonth = todayCal.get(Calendar.YEAR) == year && todayCal.get(Calendar.MONTH) + 1 == month

        var day = 1
        val totalCells = startBlank + days
        // This is a ceiling division. For example, 6 blanks plus 31 days gives 37 cells, and
        // (37+6)/7 = 6 rows.
        val rows = (totalCells + 6) / 7
        for (r in 0 until rows) {
            val row = LinearLayout(ctx).apply { orientation = LinearLayout.HORIZONTAL }
            for (c in 0 until 7) {
                val cell = LinearLayout(ctx).apply {
                    orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER
                    layoutParams = LinearLayout.LayoutParams(0, dp(52f), 1f).apply { setMargins(dp(1f), dp(1f), dp(1f), dp(1f)) }
                }
                val idx = r * 7 + c
                // Leading blanks and trailing cells after the last day still get added, with no
                // background or listener, so each row keeps seven equal columns.
                if (idx >= startBlank && day <= days) {
                    val lr = Lunar.info(year, month, day)
                    val isToday = isThisMonth && day == todayCal.get(Calendar.DAY_OF_MONTH)
                    val dayTv = Ui.tv(ctx, day.toString(), 14f, if (isToday) Color.WHITE else Ui.TEXT, true)
                        .apply { gravity = Gravity.CENTER }
                    // Priority order is festival, then solar term, then lunar day; the colour on
                    // the next line follows the same order.
                    val sub = if (lr.festival.isNotEmpty()) lr.festival
                              else if (lr.term.isNotEmpty()) lr.term else lr.lunarDay
                    val subColor = if (lr.festival.isNotEmpty()) Color.parseColor("#EC4899")
                                   else if (lr.term.isNotEmpty()) Color.parseColor("#F59E0B") else Ui.TEXT_SUB
                    val subTv = Ui.tv(ctx, sub, 9f, subColor).apply { gravity = Gravity.CENTER }
                    if (isToday) cell.background = Ui.gradient(ctx, 10) else cell.background = Ui.round(Ui.CARD, 10, ctx)
                    cell.addView(dayTv); cell.addView(subTv)
                    // The loop's day variable keeps changing, so each listener captures its own
                    // copy. Without it, every cell would open the day after the month's end.
                    val d = day
                    cell.setOnClickListener { showDay(year, month, d) }
                    day++
                }
                row.addView(cell)
            }
            gridBox.addView(row)
        }
    }

    private fun showDay(y: Int, m: Int, d: Int) {
        val lr = Lunar.info(y, m, d)
        val wd = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")
        // Months are zero-based here. Only DAY_OF_WEEK is read afterwards, so the time-of-day
        // fields do not matter.
        val cal = Calendar.getInstance().apply { set(y, m - 1, d) }
        val msg = buildString {
            // DAY_OF_WEEK runs Sunday = 1 to Saturday = 7, so subtracting 1 indexes wd, which
            // starts at 周日.
            append("公历：$y 年 $m 月 $d 日（${wd[cal.get(Calendar.DAY_OF_WEEK) - 1]}）\n")
            append("农历：${lr.lunarMonth}${lr.lunarDay}\n")
            append("干支：${lr.ganzhi} 年 · 生肖${lr.zodiac}\n")
            if (lr.term.isNotEmpty()) append("节气：${lr.term}\n")
            if (lr.festival.isNotEmpty()) append("节日：${lr.festival}\n")
        }
        AlertDialog.Builder(ctx)
            .setTitle("$m 月 $d 日").setMessage(msg)
            .setPositiveButton("知道了", null)
            .setNeutralButton("加为日程") { _, _ ->
                val dateStr = "$y-%02d-%02d".format(m, d)
                // Zero-padding, for example turning 3 and 5 into 2024-03-05, makes the prefilled
                // date match the pattern that quickEvent checks on save.
                quickEvent(dateStr)
            }.show()
    }

    // ── 日程 ──
    private fun loadEvents() {
        // Clearing first stops rows from being duplicated when the list reloads after an add or
        // delete.
        eventBox.removeAllViews()
        val arr = EventStore.list(ctx)
        // An empty store shows a single hint line instead of rows.
        if (arr.length() == 0) {
            eventBox.addView(Ui.tv(ctx, "还没有日程，点右上角添加（如：考试 / 生日 / 发薪日）", 12f, Ui.TEXT_SUB).apply { setPadding(0, dp(6f), 0, 0) })
            return
        }
        repeat(arr.length()) { i ->
            val e = arr.getJSONObject(i)
            eventBox.addView(eventRow(e))
        }
    }

    private fun eventRow(e: JSONObject): View {
        val row = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }
        row.background = Ui.round(Ui.CARD, 14, ctx); row.setPadding(dp(16f), dp(12f), dp(16f), dp(12f))
        row.layoutParams = LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = dp(8f) }

        val top = LinearLayout(ctx).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL }
        top.addView(Ui.tv(ctx, e.optString("title", "日程"), 15f, Ui.TEXT, true), LinearLayout.LayoutParams(0, -2, 1f))
        val dateStr = e.optString("date", "")
        // daysFromToday returns 0 for a date it cannot parse, so such rows land in the else branch
        // below.
        val diff = daysFromToday(dateStr)
        val (label, color) = when {
            diff > 0 -> "还有 $diff 天" to Ui.CYAN
            diff < 0 -> "已过去 ${-diff} 天" to Ui.TEXT_SUB
            else -> "就是今天" to Color.parseColor("#EC4899")
        }
        top.addView(Ui.tv(ctx, label, 14f, color, true))
        row.addView(top)

        row.addView(Ui.tv(ctx, "$dateStr · 长按删除", 11f, Ui.TEXT_SUB).apply { setPadding(0, dp(4f), 0, 0) })
        // Returning true consumes the long press so that no normal click follows it.
        row.setOnLongClickListener {
            // Deletion goes by the event's id field, then the whole list is rebuilt.
            AlertDialog.Builder(ctx).setTitle("删除日程").setMessage("确定删除「${e.optString("title")}」？")
                .setPositiveButton("删除") { _, _ -> EventStore.remove(ctx, e.optString("id")); loadEvents() }
                .setNegativeButton("取消", null).show(); true
        }
        return row
    }

    private fun addEvent() {
        // The dialog opens prefilled with today's date in the same yyyy-MM-dd shape used
        // everywhere else.
        val today = java.text.SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        quickEvent(today)
    }

    private fun quickEvent(defaultDate: String) {
        val box = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL; setPadding(dp(16f), dp(8f), dp(16f), 8) }
        val titleEt = EditText(ctx).apply { hint = "日程名称（如：高考）"; setHintTextColor(Ui.TEXT_SUB); setTextColor(Ui.TEXT) }
        val dateEt = EditText(ctx).apply { hint = "日期 YYYY-MM-DD"; setHintTextColor(Ui.TEXT_SUB); setTextColor(Ui.TEXT); setText(defaultDate) }
        box.addView(titleEt); box.addView(dateEt)
        AlertDialog.Builder(ctx).setTitle("添加日程").setView(box)
            .setPositiveButton("保存") { _, _ ->
                val name = titleEt.text.toString().trim(); val date = dateEt.text.toString().trim()
                // The regex checks only the digit layout, not whether the month or day exists. A
                // blank name or a malformed date is rejected with a toast and nothing is saved.
                if (name.isNotEmpty() && date.matches(Regex("\\d{4}-\\d{2}-\\d{2}"))) {
                    EventStore.add(ctx, name, date); loadEvents()
                } else Ui.toast(ctx, "请填名称和正确日期")
            }
            .setNegativeButton("取消", null).show()
    }

    /**
     * Both dates are reduced to local midnight and the millisecond gap is rounded to whole days,
     * so an hour lost or gained to summer time does not shift the count. For
     * example, a target of 2024-03-10 with today as 2024-03-07 gives 3, and a past date gives a
     * negative count.
     */
    private fun daysFromToday(dateStr: String): Long {
        return try {
            val fmt = java.text.SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val target = fmt.parse(dateStr)!!.time
            // Formatting and then re-parsing today drops the time of day, so the result counts
            // whole calendar days rather than hours remaining.
            val todayStr = fmt.format(Date())
            val today = fmt.parse(todayStr)!!.time
            Math.round((target - today) / 86_400_000.0)
        } catch (e: Exception) { 0L }
    }
}
