/*
 * Robolectric tests that follow a call through CallReceiver, PlayerService and the CallDuration
 * screen. Phone drives them: it broadcasts the phone states, holds the contacts and call log, and
 * in system() starts what the app asked for and readies speech. Each test starts with "5551234"
 * saved as "Ann Lee" and CallService running.
 */
package naveen.callername;

import static android.telephony.TelephonyManager.EXTRA_STATE_IDLE;
import static android.telephony.TelephonyManager.EXTRA_STATE_OFFHOOK;
import static android.telephony.TelephonyManager.EXTRA_STATE_RINGING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Phone.install();
		Phone.save("5551234", "Ann Lee");
		Robolectric.buildActivity(MainActivity.class).setup();
		// Starts the CallService the launcher asked for; without it, no receiver would handle the
		// state broadcasts below.
		Phone.system();
	}

	@Test
	public void ringingAnnouncesTheContactElseTheNumber() throws Exception {
		Phone.state(EXTRA_STATE_RINGING, "5551234");
		// peek leaves the request queued, so the system() call below still starts PlayerService
		// from it.
		Intent asked = shadowOf(app).peekNextStartedService();
		assertEquals(PlayerService.class.getName(), asked.getComponent().getClassName());
		assertEquals("Ann Lee", asked.getStringExtra(CallReceiver.CALLER_NAME));
		// Starts PlayerService and reports speech ready, so the stored name is spoken.
		Phone.system();
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		assertEquals("Ann Lee", shadowOf(tts).getLastSpokenText());

		Phone.state(EXTRA_STATE_RINGING, "5559876");
		// A number with no saved contact is passed on as the name itself.
		assertEquals("5559876", shadowOf(app).getNextStartedService().getStringExtra(CallReceiver.CALLER_NAME));
	}

	@Test
	public void answeredCallShowsItsLengthFromTheCallLog() throws Exception {
		Phone.state(EXTRA_STATE_RINGING, "5551234");
		Phone.system();
		// The instance is kept here because CallReceiver.service becomes null once the service is
		// destroyed.
		PlayerService player = CallReceiver.service;
		Phone.state(EXTRA_STATE_OFFHOOK, "5551234");
		// Answering only makes the service stop itself; it is destroyed, and CallReceiver.service
		// cleared, when system() next runs.
		assertTrue(shadowOf(player).isStoppedBySelf());
		Phone.system();
		assertNull(CallReceiver.service);

		Phone.log("5551234", 3725);
		Phone.state(EXTRA_STATE_IDLE, "5551234");
		// At hang-up the screen is not opened at once; only after the looper is run 1 second ahead
		// is it requested.
		assertNull(shadowOf(app).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent screen = shadowOf(app).getNextStartedActivity();
		assertEquals(CallDuration.class.getName(), screen.getComponent().getClassName());
		// The time is the 3725 seconds logged for the number, sent as a string.
		assertEquals("3725", screen.getStringExtra("time"));
		assertEquals("Ann Lee", screen.getStringExtra("callername"));
	}

	@Test
	public void missedCallShowsZeroAtOnceUnlessTurnedOff() {
		Phone.state(EXTRA_STATE_RINGING, "5559876");
		Phone.state(EXTRA_STATE_IDLE, "5559876");
		// A call never answered opens the screen at once, with time "0" and the name "UnKnown".
		Intent screen = shadowOf(app).getNextStartedActivity();
		assertEquals("0", screen.getStringExtra("time"));
		assertEquals("5559876", screen.getStringExtra("number"));
		assertEquals("UnKnown", screen.getStringExtra("callername"));

		// Setting "callduration" to "no" in the "imagedata" preferences turns the screen off;
		// commit() writes it before the next call.
		app.getSharedPreferences("imagedata", Context.MODE_PRIVATE).edit().putString("callduration", "no").commit();
		Phone.state(EXTRA_STATE_RINGING, "5559876");
		Phone.state(EXTRA_STATE_IDLE, "5559876");
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
