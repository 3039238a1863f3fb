/*
 * Robolectric tests of the CallDuration screen, which is opened with number, callername and time
 * extras. They check what it shows and in which font, that a banner ad is added and its result
 * toasted, and what it speaks once speech is ready. They also check that a later intent replaces
 * what is shown, that a time with a dot is kept as given, and which intents its four buttons
 * start.
 */
package naveen.callername;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTypeface;

@RunWith(RobolectricTestRunner.class)
public class CallDurationTest {

	private static Intent call(String number, String name, String time) {
		return new Intent(RuntimeEnvironment.getApplication(), CallDuration.class)
				.putExtra("number", number).putExtra("callername", name).putExtra("time", time);
	}

	private static CallDuration open(String time) {
		// setup() takes the activity through create, start and resume, so the layout, the ad
		// request and the speech engine all exist before any check runs.
		return Robolectric.buildActivity(CallDuration.class, call("5551234", "Ann Lee", time)).setup().get();
	}

	private static String text(CallDuration screen, int id) {
		return screen.<TextView>findViewById(id).getText().toString();
	}

	@Test
	public void showsAndSpeaksTheCallLength() {
		// 3725 seconds is 3600 + 120 + 5, which is 1 hour, 2 minutes and 5 seconds, hence "01 : 02
		// : 05" below.
		CallDuration screen = open("3725");
		int[] views = { R.id.id_call_number, R.id.id_call_name, R.id.id_call_duration };
		String[] shown = { "Number : 5551234", "Contact Name   : Ann Lee", "Call Duration :  01 : 02 : 05" };
		for (int i = 0; i < views.length; i++) {
			TextView view = screen.findViewById(views[i]);
			assertEquals(shown[i], view.getText().toString());
			// Robolectric's typeface shadow records the asset path a font was made from, so this
			// checks that all three views use the font loaded from blackr.ttf.
			ShadowTypeface font = Shadow.extract(view.getTypeface());
			assertEquals("blackr.ttf", font.getFontDescription().getFamilyName());
		}
		ViewGroup layout = screen.findViewById(R.id.id_layout);
		// The ad view must be the last child of id_layout, so it is appended after the layout's
		// own views.
		assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof AdView);
		// The AdView on the test classpath reports a network error inside loadAd when the unit id
		// and size are set, so that failure is the latest Toast.
		assertEquals("Ad failed to load: network error", ShadowToast.getTextOfLatestToast());

		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// Robolectric never initialises the engine itself, so the test calls onInit with SUCCESS,
		// and only then is anything spoken.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// The expected text keeps the spoken sentence's spacing exactly, "minutes05  seconds"
		// included.
		assertEquals("Call Duration is 01 hours 02 minutes05  seconds", shadowOf(tts).getLastSpokenText());
	}

	@Test
	public void relaunchShowsTheLaterCall() {
		CallDuration screen = Robolectric.buildActivity(CallDuration.class, call("5551234", "Ann Lee", "3725"))
				.setup().pause().newIntent(call("5559876", "UnKnown", "65")).resume().get();
		assertEquals("Number : 5559876", text(screen, R.id.id_call_number));
		assertEquals("Contact Name   : UnKnown", text(screen, R.id.id_call_name));
		assertEquals("Call Duration :  00 : 01 : 05", text(screen, R.id.id_call_duration));
	}

	@Test
	public void keepsA0000TimeAsGiven() {
		// A time with a dot is not treated as seconds but shown unchanged after the label.
		assertEquals("Call Duration :  00.00", text(open("00.00"), R.id.id_call_duration));
	}

	@Test
	public void buttonsAskForCallSmsAndStorePages() {
		CallDuration screen = open("0");
		int[] buttons = { R.id.id_call_button, R.id.id_sms_button, R.id.id_ratings, R.id.id_foru };
		String[] asked = { "android.intent.action.CALL tel:5551234",
				"android.intent.action.VIEW smsto:5551234",
				"android.intent.action.VIEW https://play.google.com/store/apps/details?id=naveen.callername",
				"android.intent.action.VIEW https://play.google.com/store/apps/developer?id=Example+Developer" };
		for (int i = 0; i < buttons.length; i++) {
			screen.findViewById(buttons[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each click is checked
			// against its own intent; the call and SMS intents use the number extra.
			Intent intent = shadowOf(screen).getNextStartedActivity();
			assertEquals(asked[i], intent.getAction() + " " + intent.getData());
		}
	}
}
