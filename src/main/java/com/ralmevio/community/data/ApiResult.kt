/*
 * Ok carries data; Err's Nothing type lets it stand for any ApiResult<T>.
 */
package com.ralmevio.community.data

sealed class ApiResult<out T> {
    data class Ok<T>(val data: T) : ApiResult<T>()
    data class Err(val code: Int, val message: String) : ApiResult<Nothing>()
}
