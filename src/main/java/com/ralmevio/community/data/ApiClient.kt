/*
 * Builds the shared Retrofit ApiService and turns relative paths into full URLs. Each request gets
 * a Bearer token from tokenProvider and, when set, an X-Api-Key header, then passes through BASIC
 * logging. Gson decodes JSON null strings as empty. tokenProvider must be assigned before the
 * first request is sent.
 */
package com.ralmevio.community.data

import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object ApiClient {
    /** 后端地址：可由系统属性 ralmevio.baseUrl 设定（测试/本地桩服务），须以 "/" 结尾 */
    val BASE_URL: String get() = System.getProperty("ralmevio.baseUrl", "https://api.community.example/")

    /** 媒体/相对路径的拼接前缀（与 BASE_URL 一致） */
    val MEDIA_BASE: String get() = BASE_URL

    /** App API Key：留空表示不携带；非空时每次请求通过 X-Api-Key 头携带。 */
    const val API_KEY: String = ""

    /** 由 App 启动时注入：返回当前登录用户的 JWT（无则 null） */
    lateinit var tokenProvider: () -> String?

    // 兼容后端 NULL 字段：用空字符串兜底。
    private val nullSafeStringAdapter = object : TypeAdapter<String>() {
        override fun write(out: JsonWriter, value: String?) { out.value(value ?: "") }
        override fun read(reader: JsonReader): String {
            // A JSON null is consumed and becomes "" rather than null.
            if (reader.peek() == JsonToken.NULL) { reader.nextNull(); return "" }
            return reader.nextString().orEmpty()
        }
    }

    private val gson = GsonBuilder()
        .registerTypeAdapter(String::class.java, nullSafeStringAdapter)
        .create()

    val api: ApiService by lazy {
        val log = HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BASIC }
        val loggedClient = OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(Interceptor { chain ->
                val b = chain.request().newBuilder()
                // A null or empty token adds no Authorization header.
                tokenProvider()?.takeIf { it.isNotEmpty() }?.let { b.addHeader("Authorization", "Bearer $it") }
                if (ApiClient.API_KEY.isNotEmpty()) b.addHeader("X-Api-Key", ApiClient.API_KEY)
                chain.proceed(b.build())
            })
            .addInterceptor(log)
            .build()

        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(loggedClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(ApiService::class.java)
    }

    /** 把后端返回的相对路径补全成完整 URL（兼容 /uploads/app_files/ 前缀） */
    fun absUrl(path: String?): String {
        if (path.isNullOrEmpty()) return ""
        if (path.startsWith("http")) return path
        // A path starting with http, which covers https, passes through unchanged. Otherwise a
        // leading slash is ensured and the base's trailing slash is dropped, so "img/a.png"
        // becomes the base without its slash plus "/img/a.png".
        val p = if (path.startsWith("/")) path else "/$path"
        return if (p.startsWith("/uploads/app_files/")) {
            BASE_URL.trimEnd('/') + p
        } else {
            BASE_URL.trimEnd('/') + p
        }
    }
}
