// Stand-in for Google Mobile Ads' AdListener (not served by Maven Central): called members only.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
