/*
 * Any result code except Activity.RESULT_OK, for example SmsManager.RESULT_ERROR_GENERIC_FAILURE,
 * gives the "SMS not sent" Toast.
 */
package naveen.callername;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Tells the user whether an SMS was sent, from the SMS_SENT broadcast's result code.
 */
public class SMSSentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String text = getResultCode() == Activity.RESULT_OK ? "SMS sent" : "SMS not sent";
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
