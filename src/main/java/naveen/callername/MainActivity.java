/*
 * Checks CallService.isRunning first, so reopening the launcher never sends a second start, and
 * calls finish() on both paths.
 */
package naveen.callername;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher: starts CallService unless it already runs, then closes; it shows nothing of its own.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!CallService.isRunning(this)) {
			startService(new Intent(this, CallService.class));
		}
		finish();
	}
}
