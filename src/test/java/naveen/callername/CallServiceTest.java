/*
 * Robolectric tests of the launcher and CallService. They follow the service from its start
 * request, through the phone state it records, to unregistering on destroy. They also cover a
 * failed receiver registration and the SMS sent and delivered reports. Each test first resets the
 * phone through Phone.install().
 */
package naveen.callername;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class CallServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// New contacts and call-log providers and no running service, so no test sees state left
		// by another.
		Phone.install();
	}

	@Test
	public void launcherStartsCallServiceWhichWatchesCallsUntilDestroyed() {
		Robolectric.buildActivity(MainActivity.class).setup();
		// Robolectric only records the launcher's start request, so the test builds the service
		// itself from that intent.
		Intent asked = shadowOf(app).getNextStartedService();
		assertEquals(CallService.class.getName(), asked.getComponent().getClassName());
		ServiceController<CallService> service = Robolectric.buildService(CallService.class, asked).create();
		// isRunning is already true after onCreate alone, with no start command sent.
		assertTrue(CallService.isRunning(app));
		Robolectric.buildActivity(MainActivity.class).setup();
		// The second launch sends nothing, because the launcher checks isRunning first.
		assertNull(shadowOf(app).getNextStartedService());

		SharedPreferences numbers = app.getSharedPreferences("numbers", Context.MODE_PRIVATE);
		Phone.state(TelephonyManager.EXTRA_STATE_OFFHOOK, "5551234");
		// An off-hook broadcast makes the running service's receiver store the number under
		// "number" in the "numbers" preferences.
		assertEquals("5551234", numbers.getString("number", null));

		service.destroy();
		assertFalse(CallService.isRunning(app));
		Phone.state(TelephonyManager.EXTRA_STATE_OFFHOOK, "5550000");
		// After destroy the receiver is unregistered, so 5550000 is never stored and the earlier
		// number stays.
		assertEquals("5551234", numbers.getString("number", null));
	}

	@Test
	public void failedRegistrationStopsTheServiceUnflagged() {
		// Receivers for app broadcasts then need an export flag, which CallService does not give.
		System.setProperty("robolectric.validateReceiverExportFlags", "true");
		// With the property set and a target of 34, registering without an export flag throws; the
		// service must then stop itself and report not running.
		app.getApplicationInfo().targetSdkVersion = 34;
		try {
			ServiceController<CallService> service = Robolectric.buildService(CallService.class).create();
			assertFalse(CallService.isRunning(app));
			assertTrue(shadowOf(service.get()).isStoppedBySelf());
			service.destroy();
		} finally {
			// Cleared in finally, so later tests do not validate flags even if an assertion fails.
			System.clearProperty("robolectric.validateReceiverExportFlags");
		}
	}

	@Test
	public void smsReportsFollowTheResultCode() {
		// create() alone registers the SMS receivers that the broadcasts below reach.
		Robolectric.buildService(CallService.class).create();
		Object[][] cases = {
				{ "SMS_SENT", Activity.RESULT_OK, "SMS sent" },
				{ "SMS_SENT", SmsManager.RESULT_ERROR_GENERIC_FAILURE, "SMS not sent" },
				{ "SMS_DELIVERED", Activity.RESULT_OK, "SMS delivered" },
				{ "SMS_DELIVERED", Activity.RESULT_CANCELED, "SMS not delivered" } };
		for (Object[] c : cases) {
			// The fifth argument is the ordered broadcast's initial result code, which is what the
			// receivers read through getResultCode.
			app.sendOrderedBroadcast(new Intent((String) c[0]), null, null, null, (Integer) c[1], null, null);
			// Idling the main looper delivers the broadcast before the latest Toast is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
	}
}
