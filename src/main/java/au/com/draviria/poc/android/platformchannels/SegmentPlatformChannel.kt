/*
 * Turns analytics calls from Dart into SegmentService identify, reset, track and screen calls
 * through a Flutter method channel. The handler dispatches on the method name, and each helper
 * reads its own arguments from the MethodCall. A helper that finds its required argument null logs
 * a warning and returns early. The shared handler then replies once after the helper returns.
 */
package au.com.draviria.poc.android.platformchannels

import android.content.Context
import au.com.draviria.poc.android.helpers.Logger
import au.com.draviria.poc.android.services.SegmentService
import com.segment.analytics.Properties
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Forwards analytics calls to SegmentService. The four known methods answer success, also when a
 * call is dropped; only unknown methods get notImplemented.
 */
class SegmentPlatformChannel {

    /**
     * Must match the channel name Dart uses for analytics.
     */
    private val methodChannel = "au.com.draviria/analytics"
    private val identifyMethod = "identify"
    private val identifyUserIdArg = "userId"
    private val resetMethod = "reset"
    private val trackEventMethod = "trackEvent"
    private val trackEventNameArg = "eventName"
    private val trackEventParamsArg = "eventParams"
    private val trackScreenMethod = "trackScreen"
    private val trackScreenNameArg = "screenName"

    fun register(context: Context, flutterEngine: FlutterEngine) {
        setupMethodChannel(context, flutterEngine)
    }

    private fun setupMethodChannel(context: Context, flutterEngine: FlutterEngine) {
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, methodChannel).apply {
            setMethodCallHandler { call, result ->
                when (call.method) {
                    trackEventMethod -> track(context, call)
                    trackScreenMethod -> screen(context, call)
                    identifyMethod -> identify(context, call)
                    resetMethod -> reset(context)
                    else -> {
                        result.notImplemented()
                        // Returns early so the success(null) below is skipped. Replying twice to
                        // one MethodChannel.Result is an error.
                        return@setMethodCallHandler
                    }
                }
                // Sent after the helper returns. It means the call was dispatched, not that an
                // event was recorded.
                result.success(null)
            }
        }
    }

    /**
     * A null userId is logged and dropped; Dart's call still succeeds.
     */
    private fun identify(context: Context, call: MethodCall) {
        val userId = call.argument<String>(identifyUserIdArg)
        if (userId == null) {
            Logger.w("ignoring identify call with null userId")
            return
        }
        SegmentService.identify(context, userId)
    }

    private fun reset(context: Context) {
        SegmentService.reset(context)
    }

    private fun track(context: Context, call: MethodCall) {
        val eventName = call.argument<String>(trackEventNameArg)

        if (eventName == null) {
            Logger.w("ignoring track call with null eventName")
            return
        }

        // Absent params leave properties empty. Each entry is copied as is, so {"plan": "basic"}
        // becomes the property plan=basic.
        val eventParams = call.argument<Map<String, String>>(trackEventParamsArg)
        val properties = Properties()
        eventParams?.forEach {
            properties.putValue(it.key, it.value)
        }

        SegmentService.track(context, eventName, properties)
    }

    private fun screen(context: Context, call: MethodCall) {
        // Uses the same null handling as track: a missing screenName is logged and nothing is
        // sent.
        val screenName = call.argument<String>(trackScreenNameArg)

        if (screenName == null) {
            Logger.w("ignoring screen call with null screenName")
            return
        }

        SegmentService.screen(context, screenName)
    }
}
