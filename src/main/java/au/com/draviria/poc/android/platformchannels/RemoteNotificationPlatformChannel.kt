/*
 * Bridges the notifications channel between Flutter and RemoteNotificationService in both
 * directions. Incoming calls are routed by method name to small handlers, which check any string
 * argument, call the matching service method, and reply with null or a MISSING_ARG error. Outgoing
 * events, for delivered notifications and inbox data, are turned into JSON strings and pushed to
 * Flutter from a main-thread coroutine. register must run before events can reach Flutter; until
 * then the stored channel is null and the safe call drops them silently.
 */
package au.com.draviria.poc.android.platformchannels

import au.com.draviria.poc.android.services.RemoteNotificationService

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

class RemoteNotificationPlatformChannel {
    /**
     * Set by register and read by the event methods inside main-thread coroutines.
     */
    private var platformChannel: MethodChannel? = null

    private val getDeviceTokenMethod = "getDeviceToken"
    private val setContactKeyMethod = "setContactKey"
    private val addTagMethod = "addTag"
    private val removeTagMethod = "removeTag"
    private val disableNotificationsMethod = "disableNotifications"
    private val enableNotificationsMethod = "enableNotifications"
    private val markNotificationReadMethod  = "markNotificationRead"

    /**
     * These names are for calls from Android to Flutter, so the call handler below does not route
     * them.
     */
    private val onNotificationDeliveredMethod  = "onNotificationDelivered"
    private val onNotificationInboxMethod  = "onNotificationInbox"

    private val methodChannel = "au.com.draviria/notifications"

    fun register(flutterEngine: FlutterEngine) {
        setupMethodChannel(flutterEngine)
    }

    /**
     * Can be called from any thread; the JSON is built and sent inside a main-thread coroutine
     * because Flutter requires channel calls there.
     */
    fun onNotificationDelivered(notificationData: Map<String, String?>) {
        GlobalScope.launch(Dispatchers.Main) {
            val message = JSONObject(notificationData).toString()
            platformChannel?.invokeMethod(onNotificationDeliveredMethod, message)
        }
    }

    /**
     * Each entry becomes a JSON number. For example, a map with an entry "unread" to 3 is sent as
     * the string {"unread":3}.
     */
    fun onNotificationInbox(notificationInboxData: Map<String, Int>) {
        GlobalScope.launch(Dispatchers.Main) {
            val message = JSONObject(notificationInboxData).toString()
            platformChannel?.invokeMethod(onNotificationInboxMethod, message)
        }
    }

    // Setup method channel
    private fun setupMethodChannel(
        flutterEngine: FlutterEngine
    ) {
        platformChannel =
            MethodChannel(flutterEngine.dartExecutor.binaryMessenger, methodChannel)
                .also {
                    it.setMethodCallHandler { call, result ->
                        when (call.method) {
                            getDeviceTokenMethod -> {
                                getDeviceToken(result)
                            }
                            setContactKeyMethod -> {
                                setContactKey(call, result)
                            }
                            addTagMethod -> {
                                addTag(call, result)
                            }
                            removeTagMethod -> {
                                removeTag(call, result)
                            }
                            disableNotificationsMethod -> {
                                disableNotifications(result)
                            }
                            enableNotificationsMethod -> {
                                enableNotifications(result)
                            }
                            markNotificationReadMethod -> {
                                markNotificationRead(result)
                            }
                            else -> {
                                result.notImplemented()
                            }
                        }
                    }
                }
    }

    /**
     * The token is passed through exactly as the service returns it.
     */
    private fun getDeviceToken(result: MethodChannel.Result) {
        result.success(RemoteNotificationService.getDeviceToken())
    }

    private fun setContactKey(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        // call.argument yields null when the key is absent or holds null. In that case Flutter
        // gets MISSING_ARG and the service is not called.
        val contactKey = call.argument<String>("contact_key")
        if(contactKey == null) {
            result.error("MISSING_ARG", "Expected contactKey argument for setContactKey", null)
            return
        }
        RemoteNotificationService.setContactKey(contactKey)
        result.success(null)
    }

    private fun addTag(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        // Uses the same check as setContactKey, but reads the "tag" key.
        val tag = call.argument<String>("tag")
        if(tag == null) {
            result.error("MISSING_ARG", "Expected tag argument for addTag", null)
            return
        }
        RemoteNotificationService.addTag(tag)
        result.success(null)
    }

    private fun removeTag(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        // Mirrors addTag, so each tag change is a separate channel call with its own reply.
        val tag = call.argument<String>("tag")
        if(tag == null) {
            result.error("MISSING_ARG", "Expected tag argument for removeTag", null)
            return
        }
        RemoteNotificationService.removeTag(tag)
        result.success(null)
    }

    /**
     * The enable, disable and mark-read handlers take no arguments and reply null once the service
     * call returns.
     */
    private fun disableNotifications(result: MethodChannel.Result) {
        RemoteNotificationService.disableNotifications()
        result.success(null)
    }

    private fun enableNotifications(result: MethodChannel.Result) {
        RemoteNotificationService.enableNotifications()
        result.success(null)
    }

    /**
     * Any arguments Flutter sends with markNotificationRead are ignored; the service call takes
     * none.
     */
    private fun markNotificationRead(result: MethodChannel.Result) {
        RemoteNotificationService.markNotificationRead()
        result.success(null)
    }
}
