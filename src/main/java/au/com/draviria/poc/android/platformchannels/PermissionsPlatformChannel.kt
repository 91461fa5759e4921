/*
 * Answers permission queries from Flutter on the permissions channel: a camera check, a
 * notification permission request, the notification status, and opening the app's system settings
 * page. The class extends FlutterActivity but is driven through register, which takes the real
 * host activity as its context. register creates an activity-result launcher whose callback runs
 * whichever granted or denied action requestNotificationPermission stored last. The Flutter result
 * for a request is therefore answered only when the system dialog closes. register must be called
 * while registerForActivityResult is still allowed, that is, before the host activity reaches the
 * started state.
 */
package au.com.draviria.poc.android.platformchannels

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

import au.com.draviria.poc.android.services.RemoteNotificationService

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class PermissionsPlatformChannel : FlutterActivity() {
    private val methodChannel = "au.com.draviria/permissions"
    private val hasCameraPermissionMethod = "hasCameraPermission"
    private val requestNotificationPermissionMethod = "requestNotificationPermission"
    private val openPermissionsMethod = "openPermissions"
    private val getNotificationPermissionStatus = "getNotificationPermissionStatus"

    /**
     * These hold the pending reply for the current notification request. Each new request replaces
     * both, and only the replacing pair runs when the dialog closes.
     */
    private var permissionDeniedAction: Runnable? = null
    private var permissionGrantedAction: Runnable? = null
    private lateinit var requestPermissionLauncher: ActivityResultLauncher<String>

    /**
     * Register that specific platform channel on the Flutter engine.
     *
     * @param context the context that could be used to build assets (colours, labels)
     * @param flutterEngine the Flutter engine to register the platform channel with
     */
    fun register(context: Context, flutterEngine: FlutterEngine) {
        setupMethodChannel(context, flutterEngine)
    }

    private fun setupMethodChannel(
        context: Context,
        flutterEngine: FlutterEngine
    ) {
        // The context must be a ComponentActivity or the cast throws.
        requestPermissionLauncher = (context as ComponentActivity).registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            isGranted: Boolean ->
            if (isGranted) {
                permissionGrantedAction?.let {
                    // Posted to the main looper so that result.success runs on the platform
                    // thread, where Flutter replies belong.
                    Handler(Looper.getMainLooper()).post(it)
                }
            } else {
                permissionDeniedAction?.let {
                    Handler(Looper.getMainLooper()).post(it)
                }
            }
        }

        // The channel object is not stored; the handler stays registered with the engine's
        // messenger under the channel name.
        return MethodChannel(flutterEngine.dartExecutor.binaryMessenger, methodChannel)
            .setMethodCallHandler { call, result ->
                when(call.method) {
                    hasCameraPermissionMethod -> {
                        hasCameraPermission(context, call, result)
                    }
                    requestNotificationPermissionMethod -> {
                        requestNotificationPermission(context, call, result)
                    }
                    getNotificationPermissionStatus -> {
                        getPermissionStatus(context, result)
                    }
                    openPermissionsMethod -> {
                        openPermissions(context, call)
                    }
                    else -> {
                        result.notImplemented()
                    }
                }
            }
    }

    private fun hasCameraPermission(
        context: Context,
        @Suppress("UNUSED_PARAMETER")
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        // Only reports the current grant state and never prompts the user.
        result.success(
            ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        )
    }

    private fun requestNotificationPermission(
        @Suppress("UNUSED_PARAMETER")
        context: Context,
        @Suppress("UNUSED_PARAMETER")
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        permissionGrantedAction = Runnable {
            result.success(true)
        }
        permissionDeniedAction = Runnable() {
            result.success(false)
        }
        // The result object is captured by both runnables and answered later from the launcher
        // callback, not here.
        requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
    }

    private fun openPermissions(
        context: Context,
        @Suppress("UNUSED_PARAMETER")
        call: MethodCall
    ) {
        // Opens this app's details page in the system Settings, where the user can change
        // permissions denied earlier. FLAG_ACTIVITY_NEW_TASK lets the start work even when the
        // context is not an activity.
        val intent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.parse("package:${context.applicationContext.packageName}")
        ).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(intent)
    }

    private fun getPermissionStatus(
        context: Context,
        result: MethodChannel.Result
    ) {
        // The status value comes from RemoteNotificationService and is passed to Flutter
        // unchanged.
        result.success(RemoteNotificationService.permissionStatus(context))
    }
}
