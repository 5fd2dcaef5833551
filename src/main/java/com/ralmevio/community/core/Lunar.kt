package com.ralmevio.community.core

import com.nlf.calendar.Solar

/** 农历信息（cn.6tail:lunar）：日历页格子与日详情用 */
object Lunar {
    /** 没有节气 / 节日时对应字段为 "" */
    class Info(val lunarMonth: String, val lunarDay: String, val ganzhi: String, val zodiac: String,
               val term: String, val festival: String)

    /** 公历 y 年 m 月 d 日（m 从 1 起） */
    fun info(y: Int, m: Int, d: Int): Info {
        val solar = Solar.fromYmd(y, m, d)
        val l = solar.lunar
        // 农历节日优先，其次公历节日
        val fest = (l.festivals + solar.festivals).firstOrNull() ?: ""
        return Info(l.monthInChinese + "月", l.dayInChinese, l.yearInGanZhi, l.yearShengXiao, l.jieQi ?: "", fest)
    }
}
