/*
 * Gives Dart access to a StorageService singleton over a Flutter method channel, sending each
 * named call to a handler that reads or writes stored auth values, the last-viewed MSN and
 * enrolment values. Each handler fetches the service through getInstance(context) when it runs,
 * and the class holds nothing but channel and method-name strings. Read handlers reply with a map
 * of the current stored values. Write and delete handlers reply with an empty map, except
 * writeAuth, which replies with the same map readAuth builds. Dart can reach none of these
 * handlers until register has been called with the engine.
 */
package au.com.draviria.poc.android.platformchannels

import android.content.Context
import au.com.draviria.poc.android.helpers.StringHelper
import au.com.draviria.poc.android.services.StorageService
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class SecureStoragePlatformChannel {
    /**
     * Must match the channel name used on the Dart side, or calls never reach this handler.
     */
    private val methodChannel = "au.com.draviria/secure_storage"
    private val isSupportedMethod = "isSupported"
    private val readAuthMethod = "readAuth"
    private val writeAuthMethod = "writeAuth"
    private val readLastViewedMsnMethod = "readLastViewedMsn"
    private val writeLastViewedMsnMethod = "writeLastViewedMsn"
    private val deleteMethod = "delete"

    private val readEnrolmentMethod = "readEnrolment"
    private val writeEnrolmentMethod = "writeEnrolment"
    private val deleteEnrolmentMethod = "deleteEnrolment"

    fun register(context: Context, flutterEngine: FlutterEngine) {
        setupMethodChannel(context, flutterEngine)
    }

    private fun setupMethodChannel(context: Context, flutterEngine: FlutterEngine) {
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, methodChannel).apply {
            // Runs once per incoming call. A method name that matches none of the constants gets
            // notImplemented, which Dart receives as a missing-plugin error.
            setMethodCallHandler {call, result ->
                when(call.method) {
                    isSupportedMethod -> isSupported(context, result)
                    readAuthMethod -> readAuth(context, result)
                    writeAuthMethod -> writeAuth(context, call, result)
                    deleteMethod -> delete(context, result)
                    readLastViewedMsnMethod -> readLastViewedMsn(context, result)
                    writeLastViewedMsnMethod -> writeLastViewedMsn(context, call, result)
                    readEnrolmentMethod -> readEnrolment(context, result)
                    writeEnrolmentMethod -> writeEnrolment(context, call, result)
                    deleteEnrolmentMethod -> deleteEnrolment(context, result)
                    else -> result.notImplemented()
                }
            }
        }
    }

    /**
     * Replies with a one-entry map, for example {"is_supported": true}.
     */
    private fun isSupported(context: Context, result: MethodChannel.Result) {
        result.success(
            mapOf(
            "is_supported" to StorageService.getInstance(context).isSecureStorageSupported()))
    }

    /**
     * The tokenType value is always the literal "bearer" and is not read from storage. Every other
     * value is passed through exactly as the service getter returns it.
     */
    private fun readAuth(context: Context, result: MethodChannel.Result) {
        with(StorageService.getInstance(context)) {
            result.success(mapOf(
                "id" to getIdpId(),
                "accessToken" to getIdpAccessToken(),
                "tokenType" to "bearer",
                "expiresIn" to getIdpExpiryInSeconds(),
                "refreshToken" to getIdpRefreshToken(),
                "createdAt" to getIdpCreatedAtInSeconds(),
                "loginToken" to getIdpLoginToken(),
                "mobileCustomerId" to getIdpMobileCustomerId(),
                "lastLoggedInMsn" to getIdpLastLoggedInMsn()
            ))
        }
    }

    /**
     * The setters run in order, and id, expiresIn and createdAt use hard casts. A missing or
     * wrongly typed value among those throws at that step, after earlier setters have already
     * written and before any reply is sent. mobileCustomerId and lastLoggedInMsn use safe casts,
     * so an absent or non-string value is passed on as null.
     */
    fun writeAuth(context: Context, call: MethodCall, result: MethodChannel.Result) {
        with(StorageService.getInstance(context)) {
            val arguments = call.arguments as Map<String, Any>
            setIdpId(arguments["id"] as String)
            setIdpAccessToken(StringHelper.toStringBuffer(arguments["accessToken"]))
            setIdpExpiryInSeconds(arguments["expiresIn"] as Int)
            setIdpRefreshToken(StringHelper.toStringBuffer(arguments["refreshToken"]))
            setIdpCreatedAtInSeconds(arguments["createdAt"] as Int)
            setIdpLoginToken(StringHelper.toStringBuffer(arguments["loginToken"]))
            setIdpMobileCustomerId(arguments["mobileCustomerId"] as? String)
            setIdpLastLoggedInMsn(arguments["lastLoggedInMsn"] as? String)
            // The reply is re-read from storage through readAuth, so Dart gets the stored result
            // rather than an echo of its arguments.
            readAuth(context, result)
        }
    }

    private fun delete(context: Context, result: MethodChannel.Result) {
        // Clears through the service's clear(), then replies with an empty map.
        StorageService.getInstance(context).clear()
        result.success(mapOf<String, Any>())
    }

    private fun readLastViewedMsn(context: Context, result: MethodChannel.Result) {
        result.success(mapOf(
            "msn" to StorageService.getInstance(context).getLastViewedMsn()
        ))
    }

    private fun writeLastViewedMsn(context: Context, call: MethodCall, result: MethodChannel.Result) {
        // msn is hard-cast, so a missing value throws before success is sent.
        with(call.arguments as Map<String, Any>) {
            StorageService.getInstance(context).also {
                it.setLastViewedMsn(this["msn"] as String)
            }
        }
        result.success(mapOf<String, Any>())
    }

    /**
     * These keys are snake_case, unlike the camelCase keys of the auth map.
     */
    private fun readEnrolment(context: Context, result: MethodChannel.Result) {
      with(StorageService.getInstance(context)) {
            result.success(mapOf(
                "enrolment_id" to getEnrolmentId(),
                "enrolment_device_key" to getEnrolmentDeviceKey(),
                "enrolment_device_token" to getEnrolmentDeviceToken()
            ))
        }
    }

    private fun writeEnrolment(context: Context, call: MethodCall, result: MethodChannel.Result) {
        // All three values must be strings. A null or non-string value throws at its own step, and
        // any earlier set calls stay written.
        val arguments = call.arguments as Map<String, Any>
        StorageService.getInstance(context).setEnrolmentId(arguments["enrolment_id"] as String)
        StorageService.getInstance(context).setEnrolmentDeviceKey(arguments["enrolment_device_key"] as String)
        StorageService.getInstance(context).setEnrolmentDeviceToken(arguments["enrolment_device_token"] as String)
        result.success(mapOf<String, Any>())
    }

    private fun deleteEnrolment(context: Context, result: MethodChannel.Result) {
        // Calls the three enrolment removers one by one instead of clear(), then replies with an
        // empty map.
        StorageService.getInstance(context).removeEnrolmentId()
        StorageService.getInstance(context).removeEnrolmentDeviceKey()
        StorageService.getInstance(context).removeEnrolmentDeviceToken()
        result.success(mapOf<String, Any>())
    }
}
