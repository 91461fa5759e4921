/*
 * Stand-in for LiveChat's ChatWindowView (a chat service not served here): clearing the session
 * removes what the chat stored on the device. Written for this project.
 */
package com.livechatinc.inappchat;

import android.content.Context;

public class ChatWindowView {
	public static void clearSession(Context context) {
		context.getSharedPreferences("livechat", Context.MODE_PRIVATE).edit().clear().apply();
	}
}
