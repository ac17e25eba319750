/*
 * Processes messages on the given Looper and acts only while AgentOption.isEnabled() is true. A
 * what of 102 posts an Events.EventTask to EventBus, bracketed by begin and end on Events.Monitor
 * slot 1, and a what of 103 posts a Payload.
 */
package com.tendcloud.tenddata;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class MessageHandler extends Handler {

	MessageHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message message) {
		if (AgentOption.isEnabled()) {
			switch (message.what) {
			case 102:
				if (message.obj != null && (message.obj instanceof Events.EventTask)) {
					Events.EventTask task = (Events.EventTask) message.obj;
					Events.Monitor.get(1).begin();
					try {
						EventBus.getInstance().post(task);
					} catch (Throwable e) {
					}
					// end runs after the catch, so it always follows begin, even when posting
					// throws.
					Events.Monitor.get(1).end();
				}
				break;
			case 103:
				if (message.obj != null && (message.obj instanceof Payload)) {
					Payload payload = (Payload) message.obj;
					try {
						EventBus.getInstance().post(payload);
					} catch (Throwable e) {
					}
				}
				break;
			default:
				break;
			}
		}
	}
}
