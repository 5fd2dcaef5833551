package com.ralmevio.community.data

import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException

/** safeCall 把 HTTP / 网络异常映射成 ApiResult.Err(code, message) */
class SafeCallTest {
    private fun http(code: Int, body: String): Nothing =
        throw HttpException(Response.error<Any>(code, body.toResponseBody("application/json".toMediaType())))

    private fun err(block: suspend () -> Any): ApiResult<Any> = runBlocking { safeCall(block) }

    @Test fun mapsServerErrorsToMessages() {
        assertEquals(ApiResult.Ok(1), err { 1 })
        // detail from the JSON body wins for 403/404/429/other codes
        assertEquals(ApiResult.Err(404, "动态不存在"), err { http(404, """{"detail": "动态不存在"}""") })
        // 401 always shows the fixed text, whatever the server says
        assertEquals(ApiResult.Err(401, "登录已过期，请重新登录"), err { http(401, """{"detail":"bad token"}""") })
        // blank body → per-code fallback; a non-JSON body is shown as is
        assertEquals(ApiResult.Err(429, "操作太频繁，请稍后再试"), err { http(429, "") })
        assertEquals(ApiResult.Err(500, "请求失败(500)"), err { http(500, "") })
        assertEquals(ApiResult.Err(502, "Bad Gateway"), err { http(502, "Bad Gateway") })
        assertEquals(ApiResult.Err(-1, "网络连接失败，请检查网络"), err { throw IOException("reset") })
        assertEquals(ApiResult.Err(-2, "boom"), err { throw IllegalStateException("boom") })
    }
}
