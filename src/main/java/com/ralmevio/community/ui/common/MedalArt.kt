/*
 * Turns cached MedalStore entries into display records, and its lookups always return a value even
 * when the cache lacks a code.
 */
package com.ralmevio.community.ui.common

/**
 * 勋章展示信息，数据来自 [MedalStore]。
 */
data class MedalArt(
    val code: String,
    val name: String,
    val price: Int = 0,
    val animated: Boolean = false,
    /** 来自 MedalStore 时有简介，兜底时空 */
    val desc: String = "",
) {
    /**
     * ALL is a getter, so every access rebuilds the list from the store's current contents.
     */
    companion object {
        /** 售价 > 0 的勋章 */
        val ALL: List<MedalArt> get() = MedalStore.all().filter { it.price > 0 }.map { it.toArt() }

        /** 包括"身份勋章"在内的完整列表 */
        fun allIncludeIdentity(): List<MedalArt> = MedalStore.all().map { it.toArt() }

        /** 读取式查询：缓存里有就用缓存值，没有就以 code 作名字生成默认值 */
        fun of(code: String): MedalArt {
            val m = MedalStore.get(code)
            // The fallback has price 0, so ALL never includes it.
            return m?.toArt() ?: MedalArt(code, code)
        }
    }
}
