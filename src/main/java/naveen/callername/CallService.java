package naveen.callername;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Service that registers receivers for phone state and SMS sent/delivered actions for as long as
 * it lives. A flag in default preferences records that it is running.
 */
public class CallService extends Service{

    private static final String PREF_IS_RUNNING = "running";

    private final String PHONE_STATE = "android.intent.action.PHONE_STATE";
    CallReceiver phoneCallReceiver;
    IntentFilter phoneStateFilter, smsDeliveredFilter, smsSentFilter;
    SMSDeliverdReceiver smsDeliveredReceiver;
    SMSSentReceiver smsSentReceiver;
    String sentAction = "SMS_SENT";
    String deliveredAction = "SMS_DELIVERED";

    /**
     * Gives the last value written. onDestroy is not guaranteed to run if the process is killed,
     * so the flag can stay true.
     */
    public static boolean isRunning(final Context context) {
        final Context appContext = context.getApplicationContext();
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(appContext);
        return prefs.getBoolean(PREF_IS_RUNNING, false);
    }

    private void setRunning(boolean isRunning) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREF_IS_RUNNING, isRunning);
        editor.commit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only; binding is not supported.
        return null;
    }

    public void onCreate() {
        super.onCreate();
        Log.d("onCreate", "onCreate");

        //Listen for call is received or not
        phoneStateFilter = new IntentFilter();
        phoneStateFilter.addAction(PHONE_STATE);
        //Listen for SMS is delivered or not
        smsDeliveredFilter = new IntentFilter();
        smsDeliveredFilter.addAction(deliveredAction);
        //Listen for SMS is sent or not
        smsSentFilter = new IntentFilter();
        smsSentFilter.addAction(sentAction);

        // The flag is written only once all receivers are registered; if one fails, the service
        // stops so that a later start tries again.
        try {
            phoneCallReceiver = new CallReceiver();
            smsSentReceiver = new SMSSentReceiver();
            smsDeliveredReceiver = new SMSDeliverdReceiver();
            registerReceiver(smsDeliveredReceiver, smsDeliveredFilter);
            registerReceiver(smsSentReceiver, smsSentFilter);
            registerReceiver(phoneCallReceiver, phoneStateFilter);
            setRunning(true);
        } catch (Exception ee) {
            Log.e("onCreate", "receivers not registered", ee);
            stopSelf();
        }

    }

    public void onDestroy() {
        super.onDestroy();
        // Each receiver registered in onCreate must be unregistered here or it leaks. One that a
        // failed onCreate never registered throws IllegalArgumentException and is skipped.
        for (BroadcastReceiver receiver : new BroadcastReceiver[] { phoneCallReceiver,
                smsDeliveredReceiver, smsSentReceiver }) {
            try {
                unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
            }
        }
        setRunning(false);
        Log.d("ondestroy", "ondestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("onStartCommand", "onStartCommand");
        // The default result lets the system restart the service after it is killed.
        return super.onStartCommand(intent, flags, startId);
    }

}
