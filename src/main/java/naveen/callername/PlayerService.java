/*
 * Speaks one caller name with a TextToSpeech engine made in onCreate. The name comes from each
 * start intent and is spoken only when the engine's asynchronous onInit reports success. The
 * static finishStartingService silences the engine and ends the matching start, and onDestroy
 * shuts the engine down and clears CallReceiver.service.
 */
package naveen.callername;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * Speaks the caller's name while the phone rings. While it runs it is CallReceiver.service, with
 * its start id in CallReceiver.serviceId, so that the receiver can stop it.
 */
public class PlayerService extends Service implements TextToSpeech.OnInitListener {

	private TextToSpeech mTts;
	private String callerName;

	public static void beginStartingService(Context context, Intent intent) {
		context.startService(intent);
	}

	public static void finishStartingService(PlayerService service, int startId) {
		// Stopping the engine first cuts speech off at once; stopSelf(startId) ends the service
		// only if startId is the latest start it received.
		service.mTts.stop();
		service.stopSelf(startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mTts = new TextToSpeech(this, this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start that arrives before onInit replaces the name, so only the latest is spoken; one
		// that arrives after onInit is stored but never spoken, since speak runs only in onInit.
		callerName = intent.getStringExtra(CallReceiver.CALLER_NAME);
		CallReceiver.service = this;
		CallReceiver.serviceId = startId;
		// Not sticky, so a killed service is never restarted with a null intent, which the extra
		// lookup above would not survive.
		return START_NOT_STICKY;
	}

	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			mTts.setLanguage(Locale.ENGLISH);
			mTts.speak(callerName, TextToSpeech.QUEUE_FLUSH, null);
		}
	}

	@Override
	public void onDestroy() {
		mTts.shutdown();
		CallReceiver.service = null;
		super.onDestroy();
	}
}
