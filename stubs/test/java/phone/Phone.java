// Stand-in for the phone around the app: its call broadcasts, contacts and call log
// (PhoneProvider), speech engine, and the system that starts the services and activities the app
// asks for. Robolectric only records those; this builds them. Run by the README's start command:
//   mvn -q test -Dtest=Phone -Dnumber=5551234 -Dcontact="Ann Lee" -Dseconds=3725
// number: the caller; contact: the name saved for it (none: not a contact); seconds: the call's
// length (0 or none: not answered). It prints what the app did.
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import naveen.callername.CallReceiver;
import naveen.callername.CallService;
import naveen.callername.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Phone {

	private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
	private static int startId;
	private static TextToSpeech readied;

	/** A phone just switched on: its providers, and nothing of the app running. */
	public static void install() {
		Robolectric.setupContentProvider(PhoneProvider.class, "com.android.contacts;call_log");
		running.clear();
		CallReceiver.service = null;
	}

	public static void save(String number, String name) {
		ContentValues values = new ContentValues();
		values.put(PhoneLookup.NUMBER, number);
		values.put(PhoneLookup.DISPLAY_NAME, name);
		app().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values);
	}

	/** Logs a finished incoming call. */
	public static void log(String number, int seconds) {
		ContentValues values = new ContentValues();
		values.put(Calls.NUMBER, number);
		values.put(Calls.TYPE, Calls.INCOMING_TYPE);
		values.put(Calls.DURATION, seconds);
		values.put(Calls.DATE, System.currentTimeMillis());
		app().getContentResolver().insert(Calls.CONTENT_URI, values);
	}

	/** Broadcasts a phone state for the number and lets the main thread handle it. */
	public static void state(String state, String number) {
		app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, state)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		// Idling the main looper runs the receivers inside this call; on a phone they run later,
		// on their own.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Destroys each service that stopped itself, then starts the services and activities the app
	 * asked for and readies each speech engine it makes. Returns the activities it opened.
	 */
	public static List<Activity> system() throws ClassNotFoundException {
		for (Iterator<ServiceController<? extends Service>> i = running.values().iterator(); i.hasNext();) {
			ServiceController<? extends Service> service = i.next();
			// Only here is a service that stopped itself destroyed; on a phone the system destroys
			// it soon after stopSelf.
			if (shadowOf(service.get()).isStoppedBySelf()) {
				service.destroy();
				i.remove();
			}
		}
		List<Activity> opened = new ArrayList<>();
		for (Intent intent; (intent = next()) != null; ready()) {
			String name = intent.getComponent().getClassName();
			Class<?> type = Class.forName(name);
			if (Activity.class.isAssignableFrom(type)) {
				opened.add(Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get());
				continue;
			}
			if (!running.containsKey(name)) {
				running.put(name, Robolectric.buildService(type.asSubclass(Service.class), intent).create());
			}
			// Start ids count up across all services and are never reset, not even by install(),
			// and flags are always 0; Android numbers the starts of each new service instance from
			// 1.
			running.get(name).withIntent(intent).startCommand(0, ++startId);
		}
		return opened;
	}

	private static Intent next() {
		Intent service = shadowOf(app()).getNextStartedService();
		return service != null ? service : shadowOf(app()).getNextStartedActivity();
	}

	private static void ready() {
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		if (tts != null && tts != readied) {
			readied = tts;
			// The engine always reports SUCCESS, and only when system() runs; a real engine calls
			// onInit by itself and can report ERROR.
			shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		}
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void print(String line) {
		System.out.println("phone: " + line);
	}

	@Test
	public void call() throws Exception {
		String number = System.getProperty("number", "5551234");
		String contact = System.getProperty("contact", "");
		int seconds = Integer.getInteger("seconds", 0);
		install();
		if (!contact.isEmpty()) {
			save(number, contact);
		}
		app().startActivity(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
		system();
		print("CallService running: " + CallService.isRunning(app()));

		print("ringing from " + number);
		state(TelephonyManager.EXTRA_STATE_RINGING, number);
		system();
		print("PlayerService said: " + shadowOf(readied).getLastSpokenText());
		if (seconds > 0) {
			print("answered");
			state(TelephonyManager.EXTRA_STATE_OFFHOOK, number);
			system();
			print("PlayerService running: " + (CallReceiver.service != null));
			log(number, seconds);
		}
		print("hung up after " + seconds + " s");
		state(TelephonyManager.EXTRA_STATE_IDLE, number);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		for (Activity screen : system()) {
			print("opened " + screen.getClass().getSimpleName());
			for (int id : new int[] { R.id.id_call_number, R.id.id_call_name, R.id.id_call_duration }) {
				print("  shows \"" + screen.<TextView>findViewById(id).getText() + "\"");
			}
			print("  said: " + shadowOf(readied).getLastSpokenText());
			print("  Toast: " + ShadowToast.getTextOfLatestToast());
			for (int id : new int[] { R.id.id_call_button, R.id.id_sms_button, R.id.id_ratings, R.id.id_foru }) {
				View button = screen.findViewById(id);
				button.performClick();
				Intent asked = shadowOf(screen).getNextStartedActivity();
				print("  tap \"" + button.getContentDescription() + "\": " + asked.getAction() + " " + asked.getData());
			}
		}
	}
}
