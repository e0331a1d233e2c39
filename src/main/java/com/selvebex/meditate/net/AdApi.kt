/*
 * Declares three form POST calls to the blacklist server: check, add and log upload. Each sends
 * the app's oaid, client, version and device id, and each gets back a BaseResponse of BlackStatus.
 * The Retrofit client is built lazily on the first getAdApi call and then shared.
 */
package com.selvebex.meditate.net

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import unnamed.Utils
import www.cslxmmo.superlflashbright.R

class BaseResponse<T>(val code: Int, val msg: String?, val data: T)

/** status 1: the device is on the blacklist. */
class BlackStatus(val status: Int)

interface AdApi {
    @FormUrlEncoded
    @POST("blacklist/check")
    suspend fun getBlacklistCheck(
        @Field("oaid") oaid: String, @Field("appClient") appClient: String,
        @Field("version") version: String, @Field("deviceId") deviceId: String
    ): BaseResponse<BlackStatus>

    @FormUrlEncoded
    @POST("blacklist/add")
    suspend fun addBlacklistCheck(
        @Field("oaid") oaid: String, @Field("appClient") appClient: String,
        @Field("version") version: String, @Field("deviceId") deviceId: String
    ): BaseResponse<BlackStatus>

    @FormUrlEncoded
    @POST("log/upload")
    suspend fun adUploadLog(
        @Field("oaid") oaid: String, @Field("appClient") appClient: String, @Field("version") version: String,
        @Field("deviceId") deviceId: String, @Field("value") value: String, @Field("ua") ua: String?
    ): BaseResponse<BlackStatus>
}

/** The server's address is the setting base_url. */
private val api by lazy {
    // The base URL is read when api is first used, so Utils.app must be set by then. Retrofit
    // rejects a base_url that doesn't end in a slash.
    Retrofit.Builder()
        .baseUrl(Utils.app.getString(R.string.base_url))
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(AdApi::class.java)
}

/**
 * Every call returns the same instance.
 */
fun getAdApi(): AdApi = api
