/*
 * Turns calls on the Flutter "au.com.draviria/widget" channel into broadcasts that make
 * DraviriaWidgetReceiver update every placed widget. register installs a single handler on the
 * engine's messenger. "refresh" may store the last viewed msn, and "logout" clears stored values.
 * Both then go through broadcast, which puts the update action and the current widget ids on the
 * intent. Storage is always written before the broadcast is sent, so a receiver that reads
 * StorageService sees the new state.
 */
package au.com.draviria.poc.android.platformchannels

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent

import au.com.draviria.poc.android.receivers.DraviriaWidgetReceiver
import au.com.draviria.poc.android.services.StorageService

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

/**
 * Bridges the Flutter "au.com.draviria/widget" method channel to home-screen widget updates.
 */
class WidgetPlatformChannel {

  private val methodChannel = "au.com.draviria/widget"
  private val refresh = "refresh"
  private val logout = "logout"

  fun register(context: Context, flutterEngine: FlutterEngine): Unit {
    setupMethodChannel(context, flutterEngine)
  }

  private fun setupMethodChannel(context: Context, flutterEngine: FlutterEngine) {
    val mc = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, methodChannel)

    // Known methods reach result.success(null) after their broadcast is sent. Unknown ones reply
    // notImplemented and return early, so each call is answered exactly once.
    mc.setMethodCallHandler { call, result ->
      when (call.method) {
        // Either argument may be missing and arrive as null. A null msn leaves the stored value
        // unchanged.
        refresh -> refreshWidget(context, call.argument<String>("msn"),
          call.argument<Boolean>("force_refresh"))
        logout -> logoutWidget(context)
        else -> {
          result.notImplemented()
          return@setMethodCallHandler
        }
      }
      result.success(null)
    }
  }

  private fun logoutWidget(context: Context){
    val intent = Intent(context, DraviriaWidgetReceiver::class.java)
    intent.putExtra(AppWidgetManager.ACTION_APPWIDGET_UPDATE, 3)

    // clear the stored values
    val storageService = StorageService.getInstance(context)
    storageService.clear()

    broadcast(context, intent)
  }

  private fun refreshWidget(context: Context, msn: String?, forceRefresh: Boolean? = false) {
    val intent = Intent(context, DraviriaWidgetReceiver::class.java)
    intent.putExtra(AppWidgetManager.ACTION_APPWIDGET_UPDATE, 3)
    intent.putExtra("force_refresh", forceRefresh)

    // save the msn for future refresh
    if (msn != null) {
      val storageService = StorageService.getInstance(context)
      storageService.setLastViewedMsn(msn)
    }
    broadcast(context, intent)
  }

  private fun broadcast(context: Context, intent: Intent) {
    val widgetManager = AppWidgetManager.getInstance(context)
    val widgetIds =
      widgetManager.getAppWidgetIds(
        ComponentName(
          context,
          DraviriaWidgetReceiver::
          class.java
        )
      )
    // The action together with the id array is what makes the receiver treat this intent as an
    // update for those widgets. With no widgets placed, the array is empty.
    intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds)
    context.sendBroadcast(intent)
  }
}
