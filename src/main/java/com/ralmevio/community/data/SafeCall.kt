/*
 * Runs a suspend call on the IO dispatcher and turns its result or failure into an ApiResult.
 */
package com.ralmevio.community.data

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import retrofit2.HttpException

suspend fun <T> safeCall(block: suspend () -> T): ApiResult<T> = withContext(Dispatchers.IO) {
    try {
        ApiResult.Ok(block())
    } catch (e: HttpException) {
        val body = try { e.response()?.errorBody()?.string() ?: "" } catch (_: Exception) { "" }
        // Pulls the "detail" string from a JSON error body, else keeps the whole body.
        val detail = Regex("\"detail\"\\s*:\\s*\"([^\"]*)\"").find(body)?.groupValues?.get(1) ?: body
        val msg = when (e.code()) {
            // A 401 ignores any server detail and always uses a fixed message.
            401 -> "登录已过期，请重新登录"
            403 -> detail.ifBlank { "没有权限" }
            404 -> detail.ifBlank { "内容不存在" }
            429 -> detail.ifBlank { "操作太频繁，请稍后再试" }
            else -> detail.ifBlank { "请求失败(${e.code()})" }
        }
        ApiResult.Err(e.code(), msg)
    } catch (e: IOException) {
        // Network failures get code -1 and other exceptions get -2, so they never collide with
        // HTTP status codes.
        ApiResult.Err(-1, "网络连接失败，请检查网络")
    } catch (e: Exception) {
        ApiResult.Err(-2, e.message ?: "未知错误")
    }
}
