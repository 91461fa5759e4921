/*
 * Connects Dart to SimProvisioningService for eSIM profile downloads, and calls back into Dart
 * when a download reports its outcome. The channel is kept in platformChannel so that
 * onEmbedProfileError and onEmbedProfileSuccess can invoke Dart methods on it later. Because both
 * use a null-safe call, they do nothing until register has set the channel. addPlan only starts a
 * download, and the callbacks deliver the outcome.
 */
package au.com.draviria.poc.android.platformchannels

import android.content.Context
import android.os.Build
import au.com.draviria.poc.android.models.SimErrorType
import au.com.draviria.poc.android.services.SimProvisioningService
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SimProvisioningPlatformChannel {

    /**
     * Null until register runs. Written once per register call.
     */
    private var platformChannel: MethodChannel? = null

    private val methodChannel = "au.com.draviria/sim_provisioning"

    private val isSupportedDevice = "isSupportedDevice"
    private val addPlan = "addPlan"

    private val onEmbedProfileError = "embedProfileError"
    private val onEmbedProfileSuccess = "embedProfileSuccess"

    private val urlActivationCodeKey = "urlActivationCode"

    /**
     * String replies to addPlan that tell Dart whether a download was started.
     */
    private val notSupportedResult = "not supported"
    private val pendingResult = "pending"

    fun register(context: Context, flutterEngine: FlutterEngine) {
        setupMethodChannel(context, flutterEngine)
    }

    private fun setupMethodChannel(context: Context, flutterEngine: FlutterEngine) {
        platformChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, methodChannel)

        platformChannel?.setMethodCallHandler { call, result ->
            when (call.method) {
                isSupportedDevice -> isSupportedDevice(context, result)
                addPlan -> addPlan(context, call, result)
                else -> result.notImplemented()
            }
        }
    }

    private fun isSupportedDevice(context: Context, result: MethodChannel.Result) {
        // Below Android P (API 28) the reply is false without asking the service.
        val isSupported = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) SimProvisioningService.isSupportedDevice(context) else false
        result.success(isSupported)
    }

    private fun addPlan(context: Context, call: MethodCall, result: MethodChannel.Result) {
        val activationCode = call.argument<String>(urlActivationCodeKey)
        // A missing urlActivationCode gets the MISSING_ARG error. On P or later the download is
        // started and "pending" is returned at once. Older versions get "not supported" and no
        // download.
        if (activationCode == null) {
            result.error("MISSING_ARG", "Expected activationCode argument to download eSIM profile", null)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            SimProvisioningService.downloadSubscription(context, activationCode)
            result.success(pendingResult)
        } else {
            result.success(notSupportedResult)
        }
    }

    /**
     * Sends simErrorType.value as the argument. invokeMethod must run on the platform main thread,
     * hence the launch on Dispatchers.Main.
     */
    fun onEmbedProfileError(simErrorType: SimErrorType) {
        // Switch to main thread before invoking
        GlobalScope.launch(Dispatchers.Main) {
            platformChannel?.invokeMethod(onEmbedProfileError, simErrorType.value)
        }
    }

    /**
     * Signals success with no argument. It is dropped if register has not yet set platformChannel.
     */
    fun onEmbedProfileSuccess() {
        // Switch to main thread before invoking
        GlobalScope.launch(Dispatchers.Main) {
            platformChannel?.invokeMethod(onEmbedProfileSuccess, null)
        }
    }
}
