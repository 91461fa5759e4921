/*
 * Bridges monitoring calls from Flutter to MonitoringService by matching each channel method name
 * to a handler. Each handler reads named arguments from the MethodCall, checks them, and then
 * makes at most one service call; setUserProperties is the exception and makes one call per
 * attribute. Network timing is split across two calls. recordNetworkRequestBegin stores the
 * current time under a uuid in an in-memory map, and the later recordNetworkRequest reads that
 * time and then removes it. That map is the only state shared between calls, and it lives as long
 * as this instance; register must run before Dart sends any call.
 */
package au.com.draviria.poc.android.platformchannels

import au.com.draviria.poc.android.helpers.Logger
import au.com.draviria.poc.android.services.MonitoringService
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.Calendar

/**
 * Forwards calls on the "au.com.draviria/monitoring" channel to MonitoringService. Each handler
 * checks its required arguments; if one is null, it logs a warning and drops the whole call.
 */
class NewRelicPlatformChannel {
    private val methodChannel = "au.com.draviria/monitoring"

    private val setUserIdMethod = "setUserId"
    private val setUserIdArg = "userId"

    private val setUserPropertiesMethod = "setUserProperties"
    private val setUserPropertiesArg = "attributes"

    private val recordCustomAnalyticsEventMethod = "recordCustomAnalyticsEvent"
    private val recordCustomAnalyticsEventNameArg = "name"
    private val recordCustomAnalyticsEventAttributesArg = "attributes"

    private val recordCustomDebugEventMethod = "recordCustomDebugEvent"
    private val recordCustomDebugEventNameArg = "name"
    private val recordCustomDebugEventDescriptionArg = "description"

    private val recordCustomWarningEventMethod = "recordCustomWarningEvent"
    private val recordCustomWarningEventNameArg = "name"
    private val recordCustomWarningEventDescriptionArg = "description"

    private val recordCustomErrorEventMethod = "recordCustomErrorEvent"
    private val recordCustomErrorEventNameArg = "name"
    private val recordCustomErrorEventDescriptionArg = "description"
    private val recordCustomErrorEventDetailArg = "detail"

    private val recordErrorMethod = "recordError"
    private val recordErrorErrorArg = "error"
    private val recordErrorStackTraceArg = "stackTrace"

    private val recordBreadcrumbMethod = "recordBreadcrumb"
    private val recordBreadcrumbNameArg = "name"

    private val recordInteractionBeginMethod = "recordInteractionBegin"
    private val recordInteractionBeginNameArg = "name"

    private val recordInteractionEndMethod = "recordInteractionEnd"
    private val recordInteractionEndNameArg = "name"

    private val recordNetworkRequestBeginMethod = "recordNetworkRequestBegin"

    private val recordNetworkRequestMethod = "recordNetworkRequest"
    private val recordNetworkRequestUuidArg = "uuid"
    private val recordNetworkRequestUrlArg = "url"
    private val recordNetworkRequestHttpMethodArg = "httpMethod"
    private val recordNetworkRequestStatusCodeArg = "statusCode"
    private val recordNetworkRequestBytesSentArg = "bytesSent"
    private val recordNetworkRequestBytesReceivedArg = "bytesReceived"
    /**
     * Maps the uuid that Dart passes to both network calls to an epoch-millisecond start time. A
     * second begin call with the same uuid overwrites the earlier time. An entry whose
     * recordNetworkRequest never arrives, or is dropped because an argument was null, stays in the
     * map.
     */
    private val recordNetworkRequestStartTimes: MutableMap<String, Long> = mutableMapOf()

    fun register(flutterEngine: FlutterEngine) {
        setupMethodChannel(flutterEngine)
    }

    private fun setupMethodChannel(flutterEngine: FlutterEngine) {
        // Handlers return nothing, so a handled call always gets a null success reply afterwards,
        // even when it was ignored because of a null argument; the Dart side cannot tell a dropped
        // call from a recorded one.
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, methodChannel).setMethodCallHandler {
                call, result ->

            when {
                call.method == setUserIdMethod -> {
                    setUserId(call)
                }

                call.method == recordErrorMethod -> {
                    recordError(call)
                }

                call.method == recordCustomAnalyticsEventMethod -> {
                    recordCustomAnalyticsEvent(call)
                }

                call.method == recordCustomDebugEventMethod -> {
                    recordCustomDebugEvent(call)
                }

                call.method == recordCustomWarningEventMethod -> {
                    recordCustomWarningEvent(call)
                }

                call.method == recordCustomErrorEventMethod -> {
                    recordCustomErrorEvent(call)
                }

                call.method == recordBreadcrumbMethod -> {
                    recordBreadcrumb(call)
                }

                call.method == recordInteractionBeginMethod -> {
                    recordInteractionBegin(call)
                }

                call.method == recordInteractionEndMethod -> {
                    recordInteractionEnd(call)
                }

                call.method == recordNetworkRequestBeginMethod -> {
                    recordNetworkRequestBegin(call)
                }

                call.method == recordNetworkRequestMethod -> {
                    recordNetworkRequest(call)
                }

                call.method == setUserPropertiesMethod -> {
                    setUserProperties(call)
                }

                else -> {
                    result.notImplemented()
                    // Returning here skips the success reply below, because a MethodChannel result
                    // may be answered only once.
                    return@setMethodCallHandler
                }
            }
            // Every handled call is answered, so the Dart side's future completes.
            result.success(null)
        }
    }

    private fun setUserId(call: MethodCall) {
        // argument gives null both when the key is absent and when Dart sent an explicit null, so
        // the two cases are treated the same way.
        val userId = call.argument<String?>(setUserIdArg)
        if (userId == null) {
            Logger.w("ignoring setUserId call with null userId")
        } else {
            MonitoringService.setUserId(userId)
        }
    }

    private fun setUserProperties(call: MethodCall) {
        // The Map<Any, Any> type is not checked at runtime; the decoded map can hold any key and
        // value types, which is why each entry is checked below.
        val attributes = call.argument<Map<Any, Any>>(setUserPropertiesArg)
        if (attributes == null) {
            Logger.w("ignoring setUserProperties call with null properties")
        } else {
            // Entries are handled one at a time. A map with one null value still sets all the
            // other attributes, and only that one entry is logged and skipped.
            for (attribute in attributes.entries) {
                if (attribute.key == null || attribute.value == null) {
                    Logger.w("ignoring property with null key/value")
                } else {
                    // Unlike recordCustomAnalyticsEvent, which uses toString, this path needs keys
                    // and values that are already strings.
                    MonitoringService.setAttribute(attribute.key as String, attribute.value as String)
                }
            }
        }
    }

    private fun recordCustomAnalyticsEvent(call: MethodCall) {
        val name = call.argument<String?>(recordCustomAnalyticsEventNameArg)
        if (name == null) {
            Logger.w("ignoring recordCustomAnalyticsEvent with null name")
        } else {
            // Starts out empty, so the event is still recorded, with no attributes, when the
            // attributes argument is missing or every entry is skipped.
            val attributes = mutableMapOf<String, String>()
            val nonNullAttributes = call.argument<Map<Any, Any>>(recordCustomAnalyticsEventAttributesArg)
            if (nonNullAttributes != null) {
                for (attribute in nonNullAttributes.entries) {
                    if (attribute.key == null || attribute.value == null) {
                        Logger.w("ignoring property with null key/value")
                    } else {
                        // toString lets non-string values through; for example, an int 3 becomes
                        // "3" and a bool true becomes "true".
                        attributes[attribute.key.toString()] = attribute.value.toString()
                    }
                }
            }
            MonitoringService.recordCustomAnalyticsEvent(name, attributes)
        }
    }

    private fun recordCustomDebugEvent(call: MethodCall) {
        val name = call.argument<String?>(recordCustomDebugEventNameArg)
        if (name == null) {
            Logger.w("ignoring recordCustomDebugEvent with null name")
        } else {
            // Name and description are both required. Name is checked first, so a call missing
            // both logs only the name warning.
            val description = call.argument<String?>(recordCustomDebugEventDescriptionArg)
            if (description == null) {
                Logger.w("ignoring recordCustomDebugEvent with null description")
            } else {
                MonitoringService.recordCustomDebugEvent(name, description)
            }
        }
    }

    private fun recordCustomWarningEvent(call: MethodCall) {
        val name = call.argument<String?>(recordCustomWarningEventNameArg)
        if (name == null) {
            Logger.w("ignoring recordCustomWarningEvent with null name")
        } else {
            val description = call.argument<String?>(recordCustomWarningEventDescriptionArg)
            if (description == null) {
                Logger.w("ignoring recordCustomWarningEvent with null description")
            } else {
                MonitoringService.recordCustomWarningEvent(name, description)
            }
        }
    }

    private fun recordCustomErrorEvent(call: MethodCall) {
        val name = call.argument<String?>(recordCustomErrorEventNameArg)
        if (name == null) {
            Logger.w("ignoring recordCustomErrorEvent with null name")
        } else {
            val description = call.argument<String?>(recordCustomErrorEventDescriptionArg)
            if (description == null) {
                Logger.w("ignoring recordCustomErrorEvent with null description")
            } else {
                // Unlike name and description, detail is optional and is passed on as null when it
                // is absent.
                val detail = call.argument<String?>(recordCustomErrorEventDetailArg)
                MonitoringService.recordCustomErrorEvent(name, description, detail)
            }
        }
    }

    private fun recordError(call: MethodCall) {
        val error = call.argument<String?>(recordErrorErrorArg)
        if (error == null) {
            Logger.w("ignoring recordError call with null error")
        } else {
            val stackTrace = call.argument<String?>(recordErrorStackTraceArg)
            if (stackTrace == null) {
                Logger.w("ignoring recordError call with null stackTrace")
            } else {
                // Both values are passed on exactly as the strings Dart sent; nothing here parses
                // the stack trace.
                MonitoringService.recordHandledException(error, stackTrace)
            }
        }
    }

    private fun recordBreadcrumb(call: MethodCall) {
        val name = call.argument<String?>(recordBreadcrumbNameArg)
        if (name == null) {
            Logger.w("ignoring recordBreadcrumb call with null name")
        } else {
            MonitoringService.recordBreadcrumb(name)
        }
    }

    private fun recordInteractionBegin(call: MethodCall) {
        val name = call.argument<String?>(recordInteractionBeginNameArg)
        if (name == null) {
            Logger.w("ignoring recordInteractionBegin call with null name")
        } else {
            // Begin and end are paired only by the name given to MonitoringService; this class
            // keeps no interaction state, unlike its network request tracking.
            MonitoringService.startInteraction(name)
        }
    }

    private fun recordInteractionEnd(call: MethodCall) {
        val name = call.argument<String?>(recordInteractionEndNameArg)
        if (name == null) {
            Logger.w("ignoring recordInteractionEnd call with null name")
        } else {
            MonitoringService.endInteraction(name)
        }
    }

    private fun recordNetworkRequestBegin(call: MethodCall) {
        val uuid = call.argument<String?>(recordNetworkRequestUuidArg)
        if (uuid == null) {
            Logger.w("ignoring recordNetworkRequestBegin call with null uuid")
        } else {
            // The same clock is read again when the request is recorded, so the reported duration
            // is the difference between two wall-clock readings in milliseconds.
            recordNetworkRequestStartTimes[uuid] = Calendar.getInstance().timeInMillis
        }
    }

    private fun recordNetworkRequest(call: MethodCall) {
        // Arguments are checked in the order uuid, url, httpMethod, statusCode, bytesSent,
        // bytesReceived. The first null one is logged and the call is dropped, and any stored
        // start time for the uuid is left in the map.
        val uuid = call.argument<String>(recordNetworkRequestUuidArg)
        if (uuid == null) {
            Logger.w("ignoring recordNetworkRequest with null uuid")
        } else {
            val url = call.argument<String>(recordNetworkRequestUrlArg)
            if (url == null) {
                Logger.w("ignoring recordNetworkRequest with null url")
            } else {
                val httpMethod = call.argument<String>(recordNetworkRequestHttpMethodArg)
                if (httpMethod == null) {
                    Logger.w("ignoring recordNetworkRequest with null httpMethod")
                } else {
                    // statusCode and both byte counts are read as Int; the byte counts are widened
                    // with toLong only when passed to the service.
                    val statusCode = call.argument<Int>(recordNetworkRequestStatusCodeArg)
                    if (statusCode == null) {
                        Logger.w("ignoring recordNetworkRequest with null statusCode")
                    } else {
                        val bytesSent = call.argument<Int>(recordNetworkRequestBytesSentArg)
                        if (bytesSent == null) {
                            Logger.w("ignoring recordNetworkRequest with null bytesSent")
                        } else {
                            val bytesReceived = call.argument<Int>(recordNetworkRequestBytesReceivedArg)
                            if (bytesReceived == null) {
                                Logger.w("ignoring recordNetworkRequest with null bytesReceived")
                            } else {
                                // Without a matching begin call the request is recorded as starting now
                                val startTime = recordNetworkRequestStartTimes[uuid] ?: Calendar.getInstance().timeInMillis
                                // For example, a begin stored at 1000 and this call at 1250 give
                                // startTime 1000 and endTime 1250, a 250 ms transaction. With no
                                // begin entry, both times are read now and the duration is about 0
                                // ms.
                                val endTime = Calendar.getInstance().timeInMillis
                                MonitoringService.noticeHttpTransaction(url, httpMethod, statusCode, startTime, endTime, bytesSent.toLong(), bytesReceived.toLong())
                                // Removing the entry after recording means a second
                                // recordNetworkRequest with the same uuid falls back to the
                                // current time, unless another begin call comes first.
                                recordNetworkRequestStartTimes.remove(uuid)
                            }
                        }
                    }
                }
            }
        }
    }
}
