/*
 * Suspending fetch of the wallet info through Repo.api.wallet.
 */
package com.ralmevio.community.ui.mine

import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.WalletInfo

internal suspend fun fetchWallet(): WalletInfo { return Repo.api.wallet() }
