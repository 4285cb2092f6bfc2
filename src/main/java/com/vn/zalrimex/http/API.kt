/*
 * Holds one APIService instance, built by ApiClient when API is first accessed.
 */
package com.vn.zalrimex.http

object API {
    val apiService: APIService = ApiClient().getService(APIService::class.java)
}
