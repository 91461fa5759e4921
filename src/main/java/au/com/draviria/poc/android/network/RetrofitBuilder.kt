package au.com.draviria.poc.android.network

import android.content.Context

import au.com.draviria.poc.android.helpers.ConfigHelper
import au.com.draviria.poc.android.models.JsonApiTypeAdapterFactory

import com.google.gson.GsonBuilder

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds Retrofit instances for the mobile API and the identity API, which differ only in base
 * URL. Both share the same OkHttp setup, Gson converter and RxJava 3 call adapter, and each call
 * builds a fresh OkHttpClient.
 */
object RetrofitBuilder {

    fun buildMobileApi( context: Context): Retrofit {

        return Retrofit.Builder()
            .baseUrl(ConfigHelper.getDraviriaApiBaseUrl(context))
            .client(client(context))
            .addConverterFactory(GsonConverterFactory.create(getGson()))
            .addCallAdapterFactory(getAdapterFactory())
            .build()
    }

    fun buildIdpApi(context: Context): Retrofit {

        return Retrofit.Builder()
            .baseUrl(ConfigHelper.getIdpApiConfig(context).hostUrl)
            .client(client(context))
            .addConverterFactory(GsonConverterFactory.create(getGson()))
            .addCallAdapterFactory(getAdapterFactory())
            .build()
    }

    private fun getAdapterFactory() = RxJava3CallAdapterFactory.create()

    private fun client(context: Context) : OkHttpClient{
        // Interceptors run in the order added, so the connectivity check can throw before
        // LoggingInterceptor starts its timer; connect, read and write each have their own
        // 30-second timeout.
        return OkHttpClient.Builder()
            .addInterceptor(ConnectivityInterceptor(context))
            .addInterceptor(LoggingInterceptor())
            .connectTimeout(30L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .writeTimeout(30L, TimeUnit.SECONDS)
            .build()
        }

    /**
     * serializeNulls makes request bodies carry null fields as JSON null instead of dropping them.
     */
    private fun getGson() = GsonBuilder()
        .serializeNulls()
        .registerTypeAdapterFactory(JsonApiTypeAdapterFactory())
        .create()

}
