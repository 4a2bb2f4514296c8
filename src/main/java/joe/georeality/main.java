/*
 * Launches the app in a fixed order: the process globals run first, then the main layout is shown,
 * then Android is asked to start the nearby service, which ScreensTest checks.
 */
package joe.georeality;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import anywheresoftware.b4a.keywords.LayoutBuilder;

/** The launcher screen: sets up the process globals, loads layout "main" and starts the watch service. */
public class main extends Activity {
	static boolean processGlobalsRun = false;

	/** Runs each module's _process_globals once per process; both services call it too. */
	public static synchronized void initializeProcessGlobals() {
		if (processGlobalsRun)
			return;
		// The flag is set before the calls, so if one of them throws, later callers return at once
		// instead of trying again.
		processGlobalsRun = true;
		try {
			nearby._process_globals();
			timer._process_globals();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initializeProcessGlobals();
		LayoutBuilder.loadLayout(this, "main");
		startService(new Intent(this, nearby.class));
	}
}
