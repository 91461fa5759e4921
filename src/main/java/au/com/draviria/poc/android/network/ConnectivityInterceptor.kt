package au.com.draviria.poc.android.network

import android.content.Context

import au.com.draviria.poc.android.R
import au.com.draviria.poc.android.exceptions.ConnectivityLostException
import au.com.draviria.poc.android.helpers.Logger
import au.com.draviria.poc.android.helpers.NetworkHelper
import au.com.draviria.poc.android.services.MonitoringService

import com.newrelic.agent.android.instrumentation.okhttp3.OkHttp3Instrumentation

import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Throws ConnectivityLostException before any request goes out when the device is offline or the
 * check host cannot be reached.
 */
class ConnectivityInterceptor(private val context: Context) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        Logger.d("checking connectivity")
        if (!isInternetAvailable()) {
            Logger.d("could not establish connectivity")
            throw ConnectivityLostException()
        }
        Logger.d("network connection is good")

        // Rebuilds the request through OkHttp3Instrumentation, so New Relic tracks the call.
        val builder = chain.request().newBuilder()
        return chain.proceed(
            OkHttp3Instrumentation.build(builder)
        )
    }

    private fun isInternetAvailable(): Boolean {
        // first check the device's network state
        if (!NetworkHelper.isConnected(context)) {
            MonitoringService.recordCustomWarningEvent(
                "connection_error",
                "widget unable to establish network connection"
            )
            return false
        }

        // then try to open a socket to the host
        return try {
            // Raw TCP connect to the configured check host and port with a 300 ms timeout, done on every request. It can add
            // up to 300 ms per call, and any IOException, including a timeout, counts as offline.
            val socket = Socket()
            val socketAddress = InetSocketAddress(context.getString(R.string.connectivity_check_host), context.resources.getInteger(R.integer.connectivity_check_port))
            socket.connect(socketAddress, 300)
            socket.close()
            true
        } catch (e: IOException) {
            MonitoringService.recordCustomWarningEvent(
                "connection_error",
                "widget cannot connect to internet"
            )

            false
        }
    }
}
