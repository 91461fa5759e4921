/*
 * Converts Marketing Cloud messages into Android intents aimed at MainActivity and into flat
 * string maps, using one shared set of key names. intentFrom copies a notification's fields and
 * custom keys into intent extras and marks has_interaction "false". fromIntent reads four of those
 * extras back into a map marked "true". from builds the same kind of map directly from an inbox
 * message, and intentHasAction checks an intent for an action key.
 */
package au.com.draviria.poc.android.models

import android.content.Context
import android.content.Intent
import au.com.draviria.poc.android.MainActivity
import com.salesforce.marketingcloud.messages.inbox.InboxMessage
import com.salesforce.marketingcloud.notifications.NotificationMessage

object RemoteNotification {
    /**
     * Each name is used both as a map key and as an intent extra name. The inbox, action, campaign
     * and phone names are also looked up by the same string in the message's custom keys.
     */
    private const val id = "id"
    private const val message = "message"
    private const val subtitle = "subtitle"
    private const val title = "title"
    private const val url = "url"

    private const val inbox_subject = "inbox_subject"
    private const val inbox_title = "inbox_title"
    private const val inbox_message = "inbox_message"
    private const val inbox_image_id = "inbox_image_id"
    private const val inbox_expiry = "inbox_expiry"

    private const val action_id = "action_id"
    private const val action_parameter = "action_param"
    private const val action_title = "action_title"
    private const val campaign_id = "campaign_id"
    private const val phone_id = "phone_id"

    private const val has_interaction = "has_interaction"

    /**
     * Returns null for a null message. Otherwise every key is present, with null wherever the
     * message or its custom keys lack a value, and has_interaction holds onNewIntent as "true" or
     * "false".
     */
    fun from(inboxMessage: InboxMessage?, onNewIntent: Boolean): Map<String, String?>? {
        if (inboxMessage == null) {
            return null
        }

        val customKeys = inboxMessage.customKeys()

        // Unlike intentFrom, this takes inbox_subject from subject() rather than from the custom
        // keys, and subtitle is always null.
        return mapOf(
            id to inboxMessage.id(),

            message to inboxMessage.alert(),
            title to inboxMessage.title(),
            subtitle to null,
            url to inboxMessage.url(),

            inbox_subject to inboxMessage.subject(),
            inbox_title to customKeys?.get(inbox_title),
            inbox_message to customKeys?.get(inbox_message),
            inbox_image_id to customKeys?.get(inbox_image_id),
            inbox_expiry to customKeys?.get(inbox_expiry),

            action_id to customKeys?.get(action_id),
            action_parameter to customKeys?.get(action_parameter),
            action_title to customKeys?.get(action_title),
            campaign_id to customKeys?.get(campaign_id),
            phone_id to customKeys?.get(phone_id),

            has_interaction to onNewIntent.toString()
        )
    }

    /**
     * Reads back only title, message, action_id and action_param, and always sets has_interaction
     * to "true". An extra under one of these names that holds a non-String value makes its cast
     * throw ClassCastException.
     */
    fun fromIntent(intent: Intent): Map<String, String?> {
        return mapOf(
            title to intent.extras?.get(title) as String?,
            message to intent.extras?.get(message) as String?,
            action_id to intent.extras?.get(action_id) as String?,
            action_parameter to intent.extras?.get(action_parameter) as String?,
            has_interaction to "true"
        )
    }

    fun intentFrom(context: Context, notificationMessage: NotificationMessage?): Intent {
        val intent = Intent(context, MainActivity::class.java)

        // With a null message every value below is null, but putExtra still records each key.
        intent.putExtra(id, notificationMessage?.id())

        intent.putExtra(message, notificationMessage?.alert())
        intent.putExtra(title, notificationMessage?.title())
        intent.putExtra(subtitle, notificationMessage?.subtitle())
        intent.putExtra(url, notificationMessage?.url())

        val customKeys = notificationMessage?.customKeys()
        intent.putExtra(inbox_subject, customKeys?.get(inbox_subject))
        intent.putExtra(inbox_title, customKeys?.get(inbox_title))
        intent.putExtra(inbox_message, customKeys?.get(inbox_message))
        intent.putExtra(inbox_image_id, customKeys?.get(inbox_image_id))
        intent.putExtra(inbox_expiry, customKeys?.get(inbox_expiry))

        intent.putExtra(action_id, customKeys?.get(action_id))
        intent.putExtra(action_parameter, customKeys?.get(action_parameter))
        intent.putExtra(action_title, customKeys?.get(action_title))
        intent.putExtra(campaign_id, customKeys?.get(campaign_id))
        intent.putExtra(phone_id, customKeys?.get(phone_id))

        intent.putExtra(has_interaction, "false")

        return intent
    }

    /**
     * Checks only that the key exists, so an action_id extra stored as null still gives true. An
     * intent with no extras gives false.
     */
    fun intentHasAction(intent: Intent): Boolean {
        return intent.extras?.containsKey(action_id) ?: false
    }
}
