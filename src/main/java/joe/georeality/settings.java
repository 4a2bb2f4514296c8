/*
 * Shows the settings layout and holds _distancelimit, a process-wide static that starts at 0 and
 * that WatchTest expects the place check to set to 200.
 */
package joe.georeality;

import android.app.Activity;
import android.os.Bundle;

import anywheresoftware.b4a.keywords.LayoutBuilder;

/** The settings screen; timer keeps the distance limit here. */
public class settings extends Activity {
	public static int _distancelimit = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutBuilder.loadLayout(this, "settings");
	}
}
