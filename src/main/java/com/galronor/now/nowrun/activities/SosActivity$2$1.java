package com.galronor.now.nowrun.activities;

import java.util.List;

final class SosActivity$2$1
		implements Runnable {

	@Override
	public final void run() {
		// Scrolls to the end of the list. With 5 messages this selects position 5, one past the
		// last index.
		callback.activity.messagesList.setSelection( messages.size() );
	}

	private SosActivity$2 callback;
	private List messages;

	SosActivity$2$1( SosActivity$2 sosactivity$2, List list ) {
		callback = sosactivity$2;
		messages = list;
	}
}
