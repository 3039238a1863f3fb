// Stand-in for Google Mobile Ads' AdView (not served by Maven Central): called members only.
// There is no ad network here, so a load with a unit id and size fails with a network error, as
// the real view does offline, and the view stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	private String adUnitId;
	private AdSize adSize;
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		if (adListener != null) {
			// Reports synchronously; the real view calls back later and throws if the size or unit
			// id is unset.
			adListener.onAdFailedToLoad(adUnitId == null || adSize == null
					? AdRequest.ERROR_CODE_INVALID_REQUEST : AdRequest.ERROR_CODE_NETWORK_ERROR);
		}
	}
}
