/*
 * Caches the text of every MessageEnum resource in a static map. setupMessages must run with a
 * Context before getMessage is used, and each call rebuilds the map from the current resources.
 */
package au.com.draviria.android.util;

import android.content.Context;

import au.com.draviria.android.service.enums.MessageEnum;

import java.util.HashMap;
import java.util.Map;

public class MessageUtility {
    private static Map<MessageEnum, String> messages;

    public static void setupMessages(Context context) {
        messages = new HashMap<>();

        for (MessageEnum me : MessageEnum.values()) {
            messages.put(me, context.getResources().getString(me.getId()));
        }
    }

    public static String getMessage(MessageEnum me) {
        return messages.get(me);
    }
}
