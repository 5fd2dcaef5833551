package com.ralmevio.community.ui.square

import androidx.compose.material3.SnackbarHostState

internal suspend fun showUrlRequired(snackbar: SnackbarHostState) {
    snackbar.showSnackbar("网址需以 http:// 或 https:// 开头")
}
