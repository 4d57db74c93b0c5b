package com.galronor.now.nowrun.activities;

import com.afollestad.materialdialogs.f;

final class SosActivity$7 implements f.j
{

	@Override
	public final void a(f dialog)
	{
		// Declining the delete only closes the dialog, and no request is sent.
		dialog.dismiss();
	}

	private SosActivity activity;

	SosActivity$7(SosActivity sosactivity)
	{
		activity = sosactivity;
	}
}
