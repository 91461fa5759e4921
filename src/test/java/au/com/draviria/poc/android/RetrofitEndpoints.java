package au.com.draviria.poc.android;

import android.content.Context;

import au.com.draviria.poc.android.network.DraviriaEndpoints;
import au.com.draviria.poc.android.network.RetrofitBuilder;

/** The mobile API client as MobileApiService builds it by default. */
final class RetrofitEndpoints {
	static DraviriaEndpoints mobile(Context context) {
		return RetrofitBuilder.INSTANCE.buildMobileApi(context).create(DraviriaEndpoints.class);
	}
}
