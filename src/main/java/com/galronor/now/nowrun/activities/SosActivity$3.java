package com.galronor.now.nowrun.activities;

import com.google.gson.reflect.TypeToken;
import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.data.usedinresponse.MensajeSos;

import java.util.List;

/**
 * Type token for the delete response, so the ResponseBase<List<MensajeSos>> generic type is kept
 * for parsing.
 */
final class SosActivity$3 extends TypeToken<ResponseBase<List<MensajeSos>>>
{

	SosActivity$3(SosActivity sosactivity)
	{
		activity = sosactivity;
	}

	private SosActivity activity;
}
