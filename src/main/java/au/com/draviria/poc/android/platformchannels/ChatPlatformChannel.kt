/*
 * Opens the LiveChat chat screen from Flutter and clears its stored session, by listening on a
 * MethodChannel attached to the given engine's binary messenger. register has to be called before
 * Dart sends any call on the channel. The Context given to register is captured by the handler and
 * reused for every later call, so it stays referenced for as long as the handler is installed.
 */
package au.com.draviria.poc.android.platformchannels

import android.content.Context
import android.content.Intent
import com.livechatinc.inappchat.ChatWindowActivity
import com.livechatinc.inappchat.ChatWindowView
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Routes calls on the "au.com.draviria/chat" channel to the LiveChat in-app chat. Every handled
 * method answers with a boolean.
 */
class ChatPlatformChannel {
    private val methodChannel = "au.com.draviria/chat"
    private val openChatWindowMethod = "openChatWindow"
    private val clearChatSessionMethod = "clearChatSession"
    private val isChatWindowActiveMethod = "isChatWindowActive"
    private val resetUnreadMessageBadgeMethod = "resetUnreadMessageBadge"

    fun register(context: Context, flutterEngine: FlutterEngine) {
        setupMethodChannel(context, flutterEngine)
    }

    private fun setupMethodChannel(context: Context, flutterEngine: FlutterEngine) {
        // Dispatch is by exact method-name match; any other name gets notImplemented, which the
        // Dart side sees as a MissingPluginException.
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, methodChannel).setMethodCallHandler { call, result ->

            when {
                call.method == openChatWindowMethod -> openChatWindow(context, call, result)
                call.method == clearChatSessionMethod -> clearChatSession(context, result)
                call.method == isChatWindowActiveMethod -> isChatWindowActive(result)
                call.method == resetUnreadMessageBadgeMethod -> resetUnreadMessageBadge(result)
                else -> result.notImplemented()
            }
        }
    }

    private fun openChatWindow(context: Context, call: MethodCall, result: MethodChannel.Result) {
        // If the arguments are not a map, the safe cast yields null and every visitor field below
        // becomes null, so the window still opens, just without visitor details.
        val arguments = call.arguments as? Map<*, *>

        // A missing key gives null, but a value of another type makes this cast throw before the
        // activity is started.
        val group = arguments?.get("group") as String?
        val name = arguments?.get("name") as String?
        val email = arguments?.get("email") as String?
        val msn = arguments?.get("msn") as String?
        val dob = arguments?.get("dob") as String?

        val intent = Intent(context, ChatWindowActivity::class.java)
        intent.putExtra("KEY_LICENCE_NUMBER", licenseNo)
        intent.putExtra("KEY_GROUP_ID", group)
        intent.putExtra("KEY_VISITOR_NAME", name)
        intent.putExtra("KEY_VISITOR_EMAIL", email)
        intent.putExtra("msn", msn)
        intent.putExtra("dob", dob)

        context.startActivity(intent)

        // The reply goes out as soon as the launch is requested, not once the chat window is
        // actually shown.
        result.success(true)
    }

    private fun clearChatSession(context: Context, result: MethodChannel.Result) {
        // The same captured context is used here, and true is sent without checking what
        // clearSession did.
        ChatWindowView.clearSession(context)
        result.success(true)
    }

    private fun isChatWindowActive(result: MethodChannel.Result) {
        result.success(false)
    }

    private fun resetUnreadMessageBadge(result: MethodChannel.Result) {
        result.success(true)
    }

    companion object {
        private const val licenseNo = "YOUR_LIVECHAT_LICENCE_NUMBER"
    }
}
