/*
 * Stand-in for the Salesforce Marketing Cloud SDK (a messaging service not served here): a small
 * working replacement on this device with the members the app calls. Written for this project.
 */
package com.salesforce.marketingcloud.messages.inbox;

import java.util.ArrayList;
import java.util.List;

/** The device's inbox: messages arrive newest first, and listeners hear of every change. */
public class InboxMessageManager {

	public interface InboxResponseListener {
		void onInboxMessagesChanged(List<InboxMessage> messages);
	}

	private final List<InboxMessage> messages = new ArrayList<>();
	private final List<InboxResponseListener> listeners = new ArrayList<>();

	public void registerInboxResponseListener(InboxResponseListener listener) {
		listeners.add(listener);
	}

	/** A message arrives from the marketing cloud. */
	public void deliver(InboxMessage message) {
		messages.add(0, message);
		changed();
	}

	public int getMessageCount() {
		return getMessages(null).size();
	}

	public int getReadMessageCount() {
		return getMessages(true).size();
	}

	public int getUnreadMessageCount() {
		return getMessages(false).size();
	}

	public int getDeletedMessageCount() {
		int count = 0;
		for (InboxMessage m : messages) {
			count += m.deleted ? 1 : 0;
		}
		return count;
	}

	public List<InboxMessage> getUnreadMessages() {
		return getMessages(false);
	}

	public void markAllMessagesRead() {
		for (InboxMessage m : messages) {
			m.read = true;
		}
		changed();
	}

	private List<InboxMessage> getMessages(Boolean read) {
		List<InboxMessage> list = new ArrayList<>();
		for (InboxMessage m : messages) {
			if (!m.deleted && (read == null || m.read == read)) {
				list.add(m);
			}
		}
		return list;
	}

	private void changed() {
		for (InboxResponseListener listener : new ArrayList<>(listeners)) {
			listener.onInboxMessagesChanged(getMessages(null));
		}
	}
}
