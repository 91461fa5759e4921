/*
 * Hosts the Flutter engine on the Android side. When the engine is configured, each platform
 * channel is bound to it. Three objects are kept as fields because later callbacks need them:
 * add-payment-method results go to the payment channel, new intents that carry a notification
 * action go to the notification channel, and onDestroy unregisters the SIM provisioning receivers
 * that configuration registered. Monitoring and analytics start at most once per process, guarded
 * by a companion flag.
 */
package au.com.draviria.poc.android

import android.content.Intent
import au.com.draviria.poc.android.helpers.SimProvisioningHelper
import au.com.draviria.poc.android.models.RemoteNotification
import au.com.draviria.poc.android.platformchannels.ChatPlatformChannel
import au.com.draviria.poc.android.platformchannels.NewRelicPlatformChannel
import au.com.draviria.poc.android.platformchannels.PaymentMethodPlatformChannel
import au.com.draviria.poc.android.platformchannels.PermissionsPlatformChannel
import au.com.draviria.poc.android.platformchannels.RemoteNotificationPlatformChannel
import au.com.draviria.poc.android.platformchannels.SecureStoragePlatformChannel
import au.com.draviria.poc.android.platformchannels.SegmentPlatformChannel
import au.com.draviria.poc.android.platformchannels.SimProvisioningPlatformChannel
import au.com.draviria.poc.android.platformchannels.WidgetPlatformChannel
import au.com.draviria.poc.android.services.MonitoringService
import au.com.draviria.poc.android.services.RemoteNotificationService
import au.com.draviria.poc.android.services.SegmentService
import com.stripe.android.view.AddPaymentMethodActivityStarter
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

/**
 * Hosts the Flutter app: registers every platform channel on its engine, starts monitoring,
 * analytics and the marketing cloud, and hands activity results and new intents on.
 */
class MainActivity : FlutterActivity() {
    /**
     * Lives as long as the activity, so onDestroy can unregister the same receivers that
     * configureFlutterEngine registered.
     */
    private val simProvisioningHelper = SimProvisioningHelper()
    private val paymentMethodPlatformChannel = PaymentMethodPlatformChannel()
    /**
     * Shared by registration, RemoteNotificationService and onNewIntent, so all three reach the
     * same channel instance.
     */
    private val remoteNotificationPlatformChannel = RemoteNotificationPlatformChannel()

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        // Segment allows one client per process, and the activity may be created again in it.
        if (!analyticsStarted) {
            MonitoringService.initNewRelic(this)
            SegmentService.initSegment(this)
            analyticsStarted = true
        }

        // Created before registration because the SIM provisioning result receiver below needs
        // this same instance to send results back to Flutter.
        val simProvisioningPlatformChannel = SimProvisioningPlatformChannel()
        ChatPlatformChannel().register(this, flutterEngine)
        NewRelicPlatformChannel().register(flutterEngine)
        paymentMethodPlatformChannel.register(this, flutterEngine)
        PermissionsPlatformChannel().register(this, flutterEngine)
        remoteNotificationPlatformChannel.register(flutterEngine)
        SecureStoragePlatformChannel().register(this, flutterEngine)
        SegmentPlatformChannel().register(this, flutterEngine)
        simProvisioningPlatformChannel.register(this, flutterEngine)
        WidgetPlatformChannel().register(this, flutterEngine)

        // The service is given the channel before the marketing cloud SDK is configured.
        RemoteNotificationService.setPlatformChannel(remoteNotificationPlatformChannel)
        RemoteNotificationService.configureMarketingCloudSdk(this)
        simProvisioningHelper.registerSimProvisioningBroadcastReceiver(this)
        // Both receivers are registered on every engine configuration and removed only in
        // onDestroy.
        simProvisioningHelper.registerSimProvisioningResultBroadcastReceiver(this, simProvisioningPlatformChannel)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results of other requests, and results with no data, are ignored here after the
        // superclass has seen them.
        if (requestCode == AddPaymentMethodActivityStarter.REQUEST_CODE && data != null) {
            paymentMethodPlatformChannel.handleResult(data)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Set on every new intent, even when the intent carries no notification action.
        RemoteNotificationService.onNewIntent = true
        if (RemoteNotification.intentHasAction(intent)) {
            remoteNotificationPlatformChannel.onNotificationDelivered(RemoteNotification.fromIntent(intent))
        }
    }

    companion object {
        /**
         * Companion state outlives each activity instance, so a recreated activity skips the
         * second initialisation.
         */
        private var analyticsStarted = false
    }

    override fun onDestroy() {
        // Runs before super.onDestroy so the receivers are gone before the activity is torn down.
        simProvisioningHelper.unregisterBroadcastReceivers(this)
        super.onDestroy()
    }
}
