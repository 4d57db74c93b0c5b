package com.galronor.now.nowrun.activities;

import android.widget.Toast;

import com.a.a.s;
import com.galronor.now.nowrun.callbacks.ResultCallback;
import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.data.usedinresponse.MensajeSos;

/**
 * Handles the delete response. The progress dialog is dismissed on every path.
 */
final class SosActivity$4 implements ResultCallback
{

	@Override
	public final void onSuccess(Object obj)
	{
		ResponseBase responsebase = (ResponseBase)obj;
		activity.dismissProgress();
		if (responsebase.codigo == 0)
		{
			// Local messages are cleared only after the server returns codigo 0. The list is then
			// fetched again.
			MensajeSos.deleteAll(activity);
			activity.loadMessages();
		} else
		{
			// Duration 0 is Toast.LENGTH_SHORT.
			Toast.makeText(activity, "Error to remove", 0).show();
		}
	}

	@Override
	public final void onError(s requesterror)
	{
		activity.dismissProgress();
		Toast.makeText(activity, "Error to remove", 0).show();
	}

	private SosActivity activity;

	SosActivity$4(SosActivity sosactivity)
	{
		activity = sosactivity;
	}
}
