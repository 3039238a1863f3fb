/*
 * Follows the phone through ringing, offhook and idle broadcasts, and shows the CallDuration
 * screen after an incoming call ends. State that must survive between broadcasts is kept in static
 * fields: whether an incoming call is in progress, its number, the answer time, the last state,
 * and whether the ringer was silenced here. Ringing records the number and starts PlayerService.
 * Offhook stamps the answer time. Idle sends either "0" for an unanswered call or the newest
 * incoming call-log duration to CallDuration, along with the contact name.
 */
package naveen.callername;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;

public class CallReceiver extends BroadcastReceiver {

	/**
	 * serviceId and service are passed to PlayerService.finishStartingService on offhook and idle,
	 * but only when service is not null.
	 */
	public static int serviceId = -1;
	public static PlayerService service;
	public static final String CALLER_NAME = "callername";
	private static String lastKnownPhoneState = null;
	/**
	 * callInProgress is set true only in onRinging, so only calls that rang lead to the duration
	 * screen.
	 */
	static boolean callInProgress = false;
	static String callnumber = null;
	String incomingNumber, callerName;
	Context context;
	SharedPreferences preferences;
	private long endtime;
	String duration;
	AudioManager audioManager;
	/**
	 * start_time is reset to 0 on each ring, so a nonzero value at idle means offhook was recorded
	 * for this call.
	 */
	private static long start_time = 0;
	private static boolean ringerSilenced = false;

	private void onIdle(final Intent paramIntent) {

		if (service != null) {
			PlayerService.finishStartingService(service, serviceId);
		}
		Log.d("idle flag", callInProgress + "");
		if (callInProgress) {
			String name = getName(callnumber);
			if (name == null) {
				name = "UnKnown";
			}

			// The call was never answered, or no service was present at offhook, so "0" is sent as
			// the duration and the call log is not queried.
			if (start_time == 0) {
				Intent intent = new Intent(context, CallDuration.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("time", "0");
				intent.putExtra("number", callnumber);
				intent.putExtra("callername", name);
				start_time = 0;
				// Clearing the flag keeps a later idle broadcast from showing the screen again for
				// this call.
				callInProgress = false;
				SharedPreferences pref = context.getSharedPreferences("imagedata", Context.MODE_PRIVATE);
				String showDuration = pref.getString("callduration", "yes");
				// The screen opens only while the "callduration" preference in "imagedata" is
				// "yes", which is also the default.
				if (showDuration.equals("yes")) {
					context.startActivity(intent);
				}
			} else {

				// Give the call log a moment to record the finished call
				Handler h = new Handler();
				// The Runnable runs after 1000 ms on the thread that called onReceive.
				h.postDelayed(new Runnable() {
					public void run() {

						String[] strFields = { android.provider.CallLog.Calls.DURATION };

						callInProgress = false;

						ContentResolver cr = context.getContentResolver();

						// Incoming calls are sorted newest first, so the first row is taken as the
						// call that just ended.
						Cursor cur = cr
								.query(CallLog.Calls.CONTENT_URI, strFields,
										android.provider.CallLog.Calls.TYPE
												+ " = "
												+ CallLog.Calls.INCOMING_TYPE,
										null,
										CallLog.Calls.DATE + " desc");
						cur.moveToFirst();
						int durationColumn = cur
								.getColumnIndex(android.provider.CallLog.Calls.DURATION);
						duration = cur.getString(durationColumn);
						cur.close();

						String name = getName(callnumber);
						if (name == null) {
							name = "UnKnown";
						}

						Intent intent = new Intent(context, CallDuration.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("time", duration);
						intent.putExtra("number", callnumber);
						intent.putExtra("callername", name);
						SharedPreferences pref = context.getSharedPreferences("imagedata", Context.MODE_PRIVATE);
						String showDuration = pref.getString("callduration", "yes");
						if (showDuration.equals("yes")) {
							context.startActivity(intent);
						}

					}
				}, 1000);

			}
		}

	}

	private void onOffhook(Intent paramIntent) {

		if (service != null) {
			// The answer time is recorded only when a service instance exists; otherwise idle
			// treats the call as unanswered.
			start_time = System.currentTimeMillis();
			Log.d("total time", start_time + "");
			PlayerService.finishStartingService(service, serviceId);
		}
		Log.d("offhook flag", callInProgress + "");
	}

	private void onRinging(Intent paramIntent) {

		start_time = 0;
		PlayerService.beginStartingService(context, paramIntent);
		// The number is read from the ringing broadcast itself and stays in the static field until
		// idle uses it.
		callnumber = paramIntent.getExtras().getString(
				TelephonyManager.EXTRA_INCOMING_NUMBER);
		callInProgress = true;
		Log.d("ringing flag", callInProgress + "");
	}

	/**
	 * Returns the display name of the first PhoneLookup match, or null when there is none.
	 */
	public String getName(String phoneNumber) {
		String name = null;

		ContentResolver contentResolver = context.getContentResolver();
		Cursor contacts = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null,
				null, null, null);
		if (contacts != null) {
			contacts.close();
		}

		String[] projection = new String[] {
				ContactsContract.PhoneLookup.DISPLAY_NAME };
		Cursor cursor = contentResolver.query(
				Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
						Uri.encode(phoneNumber)), projection, null, null,
				null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				callerName = cursor.getString(cursor
						.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
				Log.d("name", callerName);
				name = callerName;
			}
			cursor.close();
		}

		return name;
	}

	public void onReceive(Context context, Intent intent) {
		this.context = context.getApplicationContext();
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		// The broadcast intent is retargeted at PlayerService, so when onRinging passes it on it
		// carries the result code, number and name extras.
		intent.setClass(context, PlayerService.class);
		intent.putExtra("result", getResultCode());

			incomingNumber = intent.getExtras().getString(
					TelephonyManager.EXTRA_INCOMING_NUMBER);
			preferences = context.getSharedPreferences("numbers",
					Context.MODE_PRIVATE);

			// The latest incoming number is saved under "number" in the "numbers" preferences,
			// replacing the previous one.
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("number", incomingNumber);
			editor.commit();

			callerName = getName(incomingNumber);

			
			intent.putExtra("number", incomingNumber);
			intent.putExtra(CALLER_NAME, incomingNumber);
			// The name extra holds the contact's display name when a match exists, and otherwise
			// the raw number.
			if (callerName == null) {
				intent.putExtra("number", incomingNumber);
				intent.putExtra(CALLER_NAME, incomingNumber);
			} else {
				intent.putExtra("number", incomingNumber);
				intent.putExtra(CALLER_NAME, callerName);
			}

			if (intent.getAction().equalsIgnoreCase(
					"android.intent.action.PHONE_STATE")) {
				String state = intent.getExtras().getString(
						TelephonyManager.EXTRA_STATE);
				if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
					// On API 14 and below, an incoming ring is silenced unless the ringer is
					// already silent or vibrate, a call is already offhook, or "cube2_shape1" is
					// off (default "on"). Idle restores normal mode only if it was silenced here.
					if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT
								&& audioManager.getRingerMode() != AudioManager.RINGER_MODE_VIBRATE) {

							if (lastKnownPhoneState == null
									|| !lastKnownPhoneState
											.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
								SharedPreferences pref = context
										.getSharedPreferences("cube2settings", Context.MODE_PRIVATE);

								if (pref.getString("cube2_shape1", "on").equals(
										"on")) {
									audioManager
											.setRingerMode(AudioManager.RINGER_MODE_SILENT);
									ringerSilenced = true;
								}
							}
						}
					}
					onRinging(intent);

				}

				// This runs after the ringing check, so that check compares against the state from
				// the previous broadcast and can tell when a second call rings while one is
				// offhook.
				lastKnownPhoneState = state;
				if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
					onOffhook(intent);
				}

				if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
					// Normal ringer mode is restored only if this receiver silenced it, so a
					// user's own silent or vibrate setting is left alone.
					if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH
							&& ringerSilenced) {
						audioManager
								.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
						ringerSilenced = false;
					}
					onIdle(intent);
				}
			

		}
	
	}

}
