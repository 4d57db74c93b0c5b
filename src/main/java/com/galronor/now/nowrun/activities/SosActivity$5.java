package com.galronor.now.nowrun.activities;

import com.afollestad.materialdialogs.f;

final class SosActivity$5 implements f.j
{

	@Override
	public final void a(f dialog)
	{
		// Closes the activity, since the message list could not be loaded.
		dialog.dismiss();
		activity.finish();
	}

	private SosActivity activity;

	SosActivity$5(SosActivity sosactivity)
	{
		activity = sosactivity;
	}
}
