package com.ralmevio.community.ui

/**
 * 路由常量：值与 NavHost 注册的路由字符串一致。
 * 「我的」页用到的入口在此集中，指向已注册的页面。
 */
object Routes {
    /** 会员中心 / 开通会员：同一个 VIP 页 */
    const val VIP_CENTER = "vip"
    const val VIP_OPEN = "vip"
    const val WALLET = "wallet"
    /** 签到 & 任务：等级中心 */
    const val TASKS = "level"
    /** 我的订单：金币流水在钱包页 */
    const val ORDERS = "wallet"
    /** 地址管理：个人资料页 */
    const val ADDRESSES = "edit_profile"
    /** 意见反馈：客服中心 */
    const val FEEDBACK = "support"
    const val ABOUT = "about"
    const val HONOR = "medal_wear"
    const val HONOR_SHOP = "medal_shop"

    /** 扫一扫，from 标明来源页 */
    fun scanner(from: String) = "scan?from=$from"
}
