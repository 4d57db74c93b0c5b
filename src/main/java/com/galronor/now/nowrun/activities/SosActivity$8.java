package com.galronor.now.nowrun.activities;

import com.afollestad.materialdialogs.f;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.g.GsonRequest;
import com.galronor.now.nowrun.g.RequestManager;
import com.galronor.now.nowrun.utilities.Constants;

final class SosActivity$8 implements f.j
{

	@Override
	public final void a(f dialog)
	{
		// Uses the same organization code and default as loadMessages. The response goes to
		// SosActivity$4, which dismisses the progress dialog.
		GsonRequest request = new GsonRequest<>(Constants.Endpoints.DeleteSosMessages.url, new String[] {
			"codigo_organizacion"
		}, new String[] {
			PreferencesManager.getInstance(activity).preferences.getString("preferences.nowrun.dni_participante", "111")
		}, (new SosActivity$3(activity)).getType());
		request.listener = new SosActivity$4(activity);
		activity.showProgressMessage("Borrando...");
		RequestManager.getRequestQueue(activity).a(request);
		// Runs right after queueing, without waiting for the server answer.
		activity.invalidateOptionsMenu();
		dialog.dismiss();
	}

	private SosActivity activity;

	SosActivity$8(SosActivity sosactivity)
	{
		activity = sosactivity;
	}
}
