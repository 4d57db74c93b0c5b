package com.galronor.now.nowrun.activities;

import android.os.Handler;

import com.a.a.s;
import com.galronor.now.nowrun.adapters.SosMessageAdapter;
import com.galronor.now.nowrun.callbacks.ResultCallback;
import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.data.usedinresponse.MensajeSos;

import java.util.List;

/**
 * Handles the SOS message list response. Every path dismisses the progress dialog shown by
 * loadMessages.
 */
final class SosActivity$2 implements ResultCallback
{

	@Override
	public final void onSuccess(Object response)
	{
		ResponseBase responsebase = (ResponseBase)response;
		activity.dismissProgress();
		// Only codigo 0 is treated as success. Any other code shows the error dialog, which closes
		// the activity.
		if (responsebase.codigo == 0)
		{
			MensajeSos.insertarMensajes(activity, (List)responsebase.data);
			// Read back from local storage after the insert, so the list holds all stored
			// messages, not only this response.
			List<MensajeSos> messages = MensajeSos.getAll(activity);
			if (messages == null || messages.size() == 0)
			{
				// 8 is View.GONE and 0 is View.VISIBLE. A null or empty list shows the empty text
				// instead of the list.
				activity.messagesList.setVisibility(8);
				activity.emptyMessageText.setVisibility(0);
			} else
			{
				activity.messagesList.setVisibility(0);
				activity.emptyMessageText.setVisibility(8);
			}
			activity.messagesAdapter = new SosMessageAdapter(activity, messages);
			activity.messagesList.setAdapter(activity.messagesAdapter);
			(new Handler()).postDelayed(new SosActivity$2$1(this, messages), 1000L);
			activity.messagesList.setOnItemClickListener(new SosActivity$2$2(this));
		} else
		{
			SosActivity.showErrorDialog(activity);
		}
	}

	@Override
	public final void onError(s requesterror)
	{
		activity.dismissProgress();
		SosActivity.showErrorDialog(activity);
	}

	final SosActivity activity;

	SosActivity$2(SosActivity sosactivity)
	{
		activity = sosactivity;
	}
}
