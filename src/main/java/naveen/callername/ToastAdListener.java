/*
 * Turns each ad load result into a short Toast on the context it was built with. A failure code is
 * mapped to a phrase and shown after "Ad failed to load: ".
 */
package naveen.callername;

import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

/**
 * Shows what the banner ad reports as a Toast.
 */
public class ToastAdListener extends AdListener {

	private final Context mContext;

	public ToastAdListener(Context context) {
		mContext = context;
	}

	@Override
	public void onAdLoaded() {
		Toast.makeText(mContext, "Ad loaded", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		String reason;
		switch (errorCode) {
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			reason = "invalid request";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			reason = "network error";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			reason = "no fill";
			break;
		// Any code not matched above, for example 5, reads as "internal error", so an unknown code
		// still shows a Toast.
		default:
			reason = "internal error";
		}
		Toast.makeText(mContext, "Ad failed to load: " + reason, Toast.LENGTH_SHORT).show();
	}
}
