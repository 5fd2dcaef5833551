/*
 * Sends the current credentials to the login API and suspends until it returns a token; only the
 * username is trimmed, so " user1 " goes out as "user1".
 */
package com.ralmevio.community.ui.auth

import androidx.compose.runtime.MutableState

import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.LoginIn
import com.ralmevio.community.data.TokenOut

internal suspend fun loginRequest(
    api: ApiService,
    username: MutableState<String>,
    password: MutableState<String>
): TokenOut = api.login(LoginIn(username.value.trim(), password.value))
