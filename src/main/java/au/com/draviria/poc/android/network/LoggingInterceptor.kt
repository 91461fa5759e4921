/*
 * Times each call, reads the whole response body into a string, and returns a response rebuilt
 * around that string. Three companion flags switch the request and response logs on. The body is
 * read and rebuilt whatever the flags say. proceed wraps the chain call so that a failing
 * request's URL is logged.
 */
package au.com.draviria.poc.android.network

import au.com.draviria.poc.android.helpers.Logger

import com.newrelic.agent.android.instrumentation.okhttp3.OkHttp3Instrumentation

import java.io.IOException
import java.net.URLDecoder

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

import okio.Buffer

/**
 * The response body can only be read once, so it is read into a string
 * and a new body is built from that string.
 */
class LoggingInterceptor : Interceptor {

    companion object {
        private val LOG_REQUEST = false
        private val LOG_RESPONSE = false
        private val LOG_RESPONSE_HEADERS = false

        /**
         * Writes the body of a request copy into an okio Buffer and decodes it as UTF-8; a
         * bodyless request gives an empty string, and an IOException gives a fixed message.
         */
        fun bodyToString(request: Request): String {
            return try {

                val builder = request.newBuilder()
                val copy: Request = OkHttp3Instrumentation.build(builder)
                val buffer = Buffer()



                copy.body?.writeTo(buffer)
                buffer.readUtf8()
            } catch (e: IOException) {
                "Could not convert body to string"
            }
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {

        val request = chain.request()

        val startTime = System.currentTimeMillis()
        if(LOG_REQUEST){
            val logMsg = StringBuilder()
                .append("Sending request").append("\n")
                .append(request.url).append("\n")
                .apply {
                    // chain.connection() is only non-null for network interceptors.
                    if(chain.connection() != null) append("on ${chain.connection()}").append("\n")
                }
                .append(request.headers)
                .let {
                    // Only POST bodies are appended, matched case-insensitively.
                    if(request.method.equals("post", ignoreCase = true )) {
                        it.append("\n")
                        it.append(bodyToString(request))
                    }
                    it
                }.toString()
            Logger.d(logMsg)
        }

        val response = proceed(chain, request)
        // This is taken before the body is read, so the timing leaves out the body download.
        val endTime = System.currentTimeMillis()

        // string() reads the whole body into memory and closes it, so the original body can't be
        // read again and is replaced below.
        val bodyString = response.body?.string()

        if(LOG_RESPONSE){
            val logResponse = StringBuilder()
                .append("Received response for").append("\n")
                .append(URLDecoder.decode(response.request.url.toString())).append("\n")
                .append("in ").append(endTime - startTime).append("ms").append("\n")
                .apply {
                    if(LOG_RESPONSE_HEADERS)
                        append(response.headers).append("\n")
                }.append(bodyString).toString()
            Logger.d(logResponse)
        }
        val builder = response.newBuilder()
        // The rebuilt body keeps the original content type; with no body, null is passed on.
        val newBody = if (bodyString != null) ResponseBody.create(response.body?.contentType(), bodyString) else null
        return OkHttp3Instrumentation.body(builder, newBody).build()
    }

    private fun proceed(chain: Interceptor.Chain,
                        request: Request): Response {
        // The URL is logged at warn level and the same exception is rethrown, so callers see the
        // failure unchanged.
        try {
            return chain.proceed(request)
        } catch (e: Exception) {
            Logger.w(String.format("Url: %s", chain.request().url))
            throw e
        }

    }
}
