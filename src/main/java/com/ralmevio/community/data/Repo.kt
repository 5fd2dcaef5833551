/*
 * Single access point that returns the current ApiClient.api service on every read.
 */
package com.ralmevio.community.data

object Repo {
    val api: ApiService get() = ApiClient.api
}
