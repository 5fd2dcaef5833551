package com.ralmevio.community.data

/** 💰 钱包信息 */
data class WalletInfo(
    val coin: WalletCoinPart = WalletCoinPart(),
    val xd: WalletXdPart = WalletXdPart(),
    val uid: String = "",
)
