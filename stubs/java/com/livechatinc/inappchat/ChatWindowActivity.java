/*
 * Stand-in for LiveChat's in-app chat window (a chat service not served here): shows who the chat
 * is for; no messages are exchanged. Written for this project.
 */
package com.livechatinc.inappchat;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ChatWindowActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = new TextView(this);
		view.setText("Chat with group " + getIntent().getStringExtra("KEY_GROUP_ID") + " for "
				+ getIntent().getStringExtra("KEY_VISITOR_NAME") + " (" + getIntent().getStringExtra("KEY_VISITOR_EMAIL") + ")");
		setContentView(view);
	}
}
