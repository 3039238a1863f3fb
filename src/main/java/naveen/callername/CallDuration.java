/*
 * Shows the number, contact name and duration of a call that has just ended, and reads the
 * duration aloud. onNewIntent parses the launch intent's "number", "callername" and "time" extras
 * into fields. It runs both on first creation and when a single-top relaunch arrives for a later
 * call. onCreate and onResume copy those fields into three text views. The seconds value becomes a
 * zero-padded "hh : mm : ss" string for display and a sentence that the TextToSpeech engine speaks
 * once its init callback fires.
 */
package naveen.callername;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

public class CallDuration extends Activity implements
		TextToSpeech.OnInitListener {

	private Button mAgainButton;
	/**
	 * durationText is what the screen shows; durationMessage is the sentence handed to the speech
	 * engine.
	 */
	String durationText,durationMessage;
	ImageButton callButton, smsButton, ratingsButton, foruButton;
	String phoneNumber, contactName;
	String greeting = "hello";
	TextView numberView, contactNameView, durationView;
	private TextToSpeech mTts;

	private void sayHello() {
		// QUEUE_FLUSH drops anything still queued, so only this call's duration is spoken.
		mTts.speak(durationMessage, TextToSpeech.QUEUE_FLUSH, null);
	}

	public void call(View v) {
		Intent intent = new Intent();
		// The CALL action places the call to phoneNumber straight away instead of opening the
		// dialer with the number filled in.
		intent.setAction("android.intent.action.CALL").setData(
				Uri.parse("tel:" + phoneNumber));
		startActivity(intent);
	}

	public void foru(View v) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
		startActivity(intent);
	}

	public void initialiseView() {
		numberView = findViewById(R.id.id_call_number);
		contactNameView = findViewById(R.id.id_call_name);
		durationView = findViewById(R.id.id_call_duration);
		callButton = findViewById(R.id.id_call_button);
		smsButton = findViewById(R.id.id_sms_button);
		ratingsButton = findViewById(R.id.id_ratings);
		foruButton = findViewById(R.id.id_foru);

	}

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.call_details);

		// Create an ad.
		AdView adView = new AdView(this);
		adView.setAdUnitId(getResources().getString(R.string.ad_id));
		adView.setAdSize(AdSize.BANNER);
		adView.setAdListener(new ToastAdListener(this));

		// Add the AdView to the view hierarchy.
		LinearLayout layout = findViewById(R.id.id_layout);
		android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(adView, params);

		// Create an ad request.
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		// This is a provisional value; the onNewIntent call below replaces it with the formatted
		// form.
		durationText = "Last Call Duration is "
				+ getIntent().getExtras().getString("time");
		// The launch intent goes through the same parsing as a later single-top relaunch, so the
		// fields are set before the views are filled.
		onNewIntent(getIntent());
		// Must run after setContentView, since findViewById searches the inflated call_details
		// layout.
		initialiseView();
		numberView.setText("Number : " + phoneNumber);
		contactNameView.setText("Contact Name   : " + contactName);
		durationView.setText("Call Duration : " + durationText);

		// The font file is loaded from the app's assets and applied to all three text views.
		Typeface font = Typeface.createFromAsset(getAssets(), "blackr.ttf");
		numberView.setTypeface(font);
		contactNameView.setTypeface(font);
		durationView.setTypeface(font);


	   
        // Initialize text-to-speech. This is an asynchronous operation.
        // The OnInitListener (second argument) is called after initialization completes.
        mTts = new TextToSpeech(this,
            this  // TextToSpeech.OnInitListener
            );
	}
	
    @Override
    public void onDestroy() {
        // stop and shutdown release the speech engine bound in onCreate.
        if (mTts != null) {
            mTts.stop();
            mTts.shutdown();
        }
        super.onDestroy();
    }

    // Implements TextToSpeech.OnInitListener.
    public void onInit(int status) {
        // status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
        if (status == TextToSpeech.SUCCESS) {
            mTts.setLanguage(Locale.ENGLISH);
           
        } 
                // The duration sentence is spoken once the engine reports back.
                sayHello();
           
       
    }

	@Override
	protected void onNewIntent(Intent intent) {

		if (intent != null) {
			phoneNumber = intent.getExtras().getString("number");
			contactName = intent.getExtras().getString("callername");

			// A time of "00.00" is shown and spoken as is, without being parsed into a number.
			if (intent.getExtras().getString("time").equals("00.00")) {
				durationText = " "
						+ intent.getExtras().getString("time");
				durationMessage = "Call Duration is "
						+ intent.getExtras().getString("time")
						+ " seconds";

			} else {
				// Any other "time" value must be a whole number of seconds; non-numeric text makes
				// parseInt throw NumberFormatException.
				int sec = Integer.parseInt(intent.getExtras().getString(
						"time"));
				
				
				int min = 0;
				int hr = 0;
				// For example, 3725 seconds gives min 62 and sec 5, and then hr 1 and min 2.
				if (sec >= 60) {
					min = sec / 60;

					sec = sec % 60;
				}

				if (min >= 60) {
					hr = min / 60;

					min = min % 60;
				}
				
				String s,m,h;
				
				// Each part below 10 gets a leading zero, so 1, 2 and 5 become "01", "02" and "05"
				// and display as " 01 : 02 : 05".
				if(hr < 10){
					h = "0"+hr;
				}else{
					h = String.valueOf(hr);
				}
				
				if(min < 10){
					m = "0" + min;
				}else{
					m = String.valueOf(min);
				}
				
				if(sec < 10){
					s = "0"+sec;
				}else{
					s = String.valueOf(sec);
				}
				
				durationText = " "
						+ h
						+ " : "
						+ m
						+ " : "
						+ s;
				
				durationMessage = "Call Duration is "
						+ h
						+ " hours "
						+ m
						+ " minutes"
						+ s
						+ "  seconds";

			}
		}

		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also follows onNewIntent, so a relaunch for a later call shows that call.
		numberView.setText("Number : " + phoneNumber);
		contactNameView.setText("Contact Name   : " + contactName);
		durationView.setText("Call Duration : " + durationText);
	}

	public void ratings(View v) {
		Intent intent = new Intent("android.intent.action.VIEW");
		// Opens the store listing for this app, found by its own package name.
		intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
		startActivity(intent);
	}


	public void sendSMS(View v) {

		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		// The smsto: URI opens a messaging app with phoneNumber as the recipient.
		intent.setData(Uri.parse("smsto:" + phoneNumber));
		startActivity(intent);

	}
}
