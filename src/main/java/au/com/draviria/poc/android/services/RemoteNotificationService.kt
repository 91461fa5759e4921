/*
 * Sets up the Marketing Cloud SDK for push and inbox messages and passes inbox changes to a
 * platform channel. The object is a singleton that registers itself as the inbox listener once SDK
 * initialisation finishes. From then on, each inbox change sends the inbox counts and then the
 * newest unread message to the channel. setPlatformChannel must run before the first inbox
 * callback, or the lateinit property throws. Most public methods return early while the SDK is not
 * ready; permissionStatus and markNotificationRead do not check readiness.
 */
package au.com.draviria.poc.android.services

import android.app.NotificationChannel
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import au.com.draviria.poc.android.R
import au.com.draviria.poc.android.helpers.ConfigHelper
import au.com.draviria.poc.android.helpers.Logger
import au.com.draviria.poc.android.models.RemoteNotification
import au.com.draviria.poc.android.models.RemoteNotificationInbox
import au.com.draviria.poc.android.platformchannels.RemoteNotificationPlatformChannel
import com.salesforce.marketingcloud.InitializationStatus
import com.salesforce.marketingcloud.MarketingCloudConfig
import com.salesforce.marketingcloud.MarketingCloudSdk
import com.salesforce.marketingcloud.messages.inbox.InboxMessage
import com.salesforce.marketingcloud.messages.inbox.InboxMessageManager
import com.salesforce.marketingcloud.notifications.NotificationCustomizationOptions
import com.salesforce.marketingcloud.notifications.NotificationManager
import com.salesforce.marketingcloud.notifications.NotificationMessage
import java.util.Random

/**
 * Implements the SDK inbox listener so that configureMarketingCloudSdk can register the object
 * itself as the callback target.
 */
object RemoteNotificationService: InboxMessageManager.InboxResponseListener {
    /**
     * The same ID names the channel created in configureMarketingCloudSdk and is returned by the
     * channel chooser, so the two must stay identical.
     */
    private const val NO_BADGE_CHANNEL_ID = "no_badge_channel"
    /**
     * Set only through setPlatformChannel; onInboxMessagesChanged reads it without a check.
     */
    private lateinit var remoteNotificationPlatformChannel: RemoteNotificationPlatformChannel
    /**
     * Nothing in this object writes it; its current value is passed into RemoteNotification.from
     * for every inbox change.
     */
    var onNewIntent = false
    fun setPlatformChannel(remoteNotificationPlatformChannel: RemoteNotificationPlatformChannel) {
        this.remoteNotificationPlatformChannel = remoteNotificationPlatformChannel
    }

     /*
     * Configures the Marketing Cloud SDK
     */
    fun configureMarketingCloudSdk(context: Context) {

         // NotificationChannel exists only from API 26, so older devices skip this block and the
         // channel chooser falls back to the default channel.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
             val notificationChannel = NotificationChannel(NO_BADGE_CHANNEL_ID, "no badge messages", android.app.NotificationManager.IMPORTANCE_DEFAULT)
             notificationChannel.setShowBadge(false)

             NotificationManagerCompat.from(context).createNotificationChannel(notificationChannel)
         }
         val configHelper = ConfigHelper(context)

        val mSfmcConfig = MarketingCloudConfig.builder().apply {
            setApplicationId(configHelper.sfmcAppId)
            setMid(configHelper.sfmcAppMid)
            setAccessToken(configHelper.sfmcAccessToken)
            setSenderId(configHelper.firebaseSenderId)
            setMarketingCloudServerUrl(configHelper.sfmcAppEndpoint)
            // Device registration waits until setContactKey commits a contact key.
            setDelayRegistrationUntilContactKeyIsSet(true)
            // Keeps inbox messages unread when their notification is opened
            setMarkMessageReadOnInboxNotificationOpen(false)
            //CustomOptions
            var customOptions = NotificationCustomizationOptions.create(R.drawable.ic_app_icon,
                { context: Context, notificationMessage: NotificationMessage ->
                    PendingIntent.getActivity(context, Random().nextInt(),
                        //Creates intent instance so as to create PendingIntent from intent
                        RemoteNotification.intentFrom(context, notificationMessage), PendingIntent.FLAG_IMMUTABLE)},
                {context, notification ->
                     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&  "authorizeAction" ==  (notification.customKeys()["action_id"] as String?)
                        ) {   NO_BADGE_CHANNEL_ID          }
                     else {      NotificationManager.createDefaultNotificationChannel(context)      }
                 }
            )
            // Each tap intent gets a random request code, so a new PendingIntent does not replace
            // an earlier one with the same code. Notifications whose custom key action_id equals
            // "authorizeAction" go to the badge-less channel on API 26 and above; all others use
            // the SDK default channel.
            setNotificationCustomizationOptions( customOptions )
            setInboxEnabled(true)
            setGeofencingEnabled(false)
            setAnalyticsEnabled(true)
        }.build(context)

        // Exceptions thrown by init are caught below and reported as errors, while a non-success
        // status in the callback is only logged as a warning.
        try {
            MarketingCloudSdk.init(context, mSfmcConfig) { status ->
                if (InitializationStatus.Status.SUCCESS != status.status()) {
                    // Monitoring
                    MonitoringService.recordCustomWarningEvent("sfmc_event", status.toString())
                }
                // The listener is registered even when initialisation did not succeed; if
                // getInstance returns null, no listener is registered and no inbox updates arrive.
                MarketingCloudSdk.getInstance()?.inboxMessageManager?.registerInboxResponseListener(this)
            }
        } catch (ex: Exception) {
            // If the exception has no message, this becomes the text "null".
            val message = ex.message.toString()
            ex.printStackTrace()
            MonitoringService.recordCustomErrorEvent("sfmc_error", message, Unit.toString())
        }
    }

     override fun onInboxMessagesChanged(inboxMessages: MutableList<InboxMessage>) {
         // Each of the four counts falls back to 0 when the SDK instance or its inbox manager is
         // missing.
         val messageCount = MarketingCloudSdk.getInstance()?.inboxMessageManager?.getMessageCount() ?: 0
         val readMessageCount = MarketingCloudSdk.getInstance()?.inboxMessageManager?.getReadMessageCount() ?: 0
         val unreadMessageCount = MarketingCloudSdk.getInstance()?.inboxMessageManager?.getUnreadMessageCount() ?: 0
         val deletedMessage = MarketingCloudSdk.getInstance()?.inboxMessageManager?.getDeletedMessageCount() ?: 0

         // The counts are sent before the latest message, so the channel receives the inbox state
         // first.
         val inbox = RemoteNotificationInbox.from(messageCount, readMessageCount,unreadMessageCount, deletedMessage)
         //Notify the platform channel of the inbox counts
         remoteNotificationPlatformChannel.onNotificationInbox(inbox)

         val latestUnreadMessages = MarketingCloudSdk.getInstance()?.inboxMessageManager?.getUnreadMessages()
         // Takes the first message in the order the SDK returns; this is null when there are no
         // unread messages or the SDK is unavailable.
         val latestUnreadMessage = latestUnreadMessages?.firstOrNull()
         val notification = RemoteNotification.from( latestUnreadMessage, onNewIntent)
         // RemoteNotification.from can return null, and then no delivery callback is sent.
         if(notification != null) remoteNotificationPlatformChannel.onNotificationDelivered(notification)
    }

     // ###########
    /// PUBLIC API
     // ###########

    fun getDeviceToken(): String{
        // Returns an empty string while the SDK is not ready or has no push token yet.
        if( !MarketingCloudSdk.isReady()) {
            return ""
        }
        // The push token can be null before registration finishes; the elvis operator below turns
        // it into the same empty result.
        val deviceId = MarketingCloudSdk.getInstance()?.pushMessageManager?.pushToken
        return deviceId ?: ""
    }

    /**
     * The call is dropped without notice if the SDK is not ready; because registration is delayed
     * until a contact key is set, this method is what starts registration.
     */
    fun setContactKey(contactKey: String){
        if( !MarketingCloudSdk.isReady()) {
            return
        }
        Logger.d(contactKey)

        MarketingCloudSdk.requestSdk {
                sdk -> run {
            sdk.registrationManager.edit().apply {
                setContactKey(contactKey)
            }.commit()
        }
        }

    // Only reached when the SDK is ready, because of the early return above.
    MonitoringService.recordCustomDebugEvent("sfmc_event", "contact-key registered $contactKey")
    }

     fun permissionStatus(context: Context): Int {
         val enabled = NotificationManagerCompat.from(context).areNotificationsEnabled()
        // Returns 2 (granted) or 0 (not granted)
         return if (enabled) 2 else 0
    }


    /**
     * Adds the tag and sets a matching attribute. For example, tag "news" sets attribute
     * "newsOptIn" to "true"; removeTag sets the same attribute to "false" rather than removing it.
     */
    fun addTag(tag: String){
        if( !MarketingCloudSdk.isReady()) {
           return
        }
        MarketingCloudSdk.requestSdk { sdk ->
            sdk.registrationManager.edit().apply {
                addTags(tag)
                setAttribute(tag + "OptIn", "true")
            }.commit()
        }
    }
    fun removeTag(tag: String){
        if( !MarketingCloudSdk.isReady()) {
            return
        }
        MarketingCloudSdk.requestSdk { sdk ->
            sdk.registrationManager.edit().apply {
                removeTags(tag)
                setAttribute(tag + "OptIn", "false")
            }.commit()
        }
    }

    fun disableNotifications(){
        if( !MarketingCloudSdk.isReady()) {
            return
        }
        // Comparing with true turns a null push manager into false.
        val isEnabled = MarketingCloudSdk.getInstance()?.pushMessageManager?.isPushEnabled == true
        if(isEnabled) {
            MarketingCloudSdk.getInstance()?.pushMessageManager?.disablePush()
        }
    }

    fun enableNotifications(){
        if( !MarketingCloudSdk.isReady()) {
            return
        }
        val isEnabled = MarketingCloudSdk.getInstance()?.pushMessageManager?.isPushEnabled == true
        if(!isEnabled) {
            MarketingCloudSdk.getInstance()?.pushMessageManager?.enablePush()
        }
    }


     /**
      * Unlike the other calls, this does not wait for isReady; if there is no SDK instance, the
      * safe call does nothing.
      */
     fun markNotificationRead(){
         MarketingCloudSdk.getInstance()?.inboxMessageManager?.markAllMessagesRead()
     }
}
