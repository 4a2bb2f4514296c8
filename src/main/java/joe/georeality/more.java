/*
 * Shows the more layout when Android creates this activity; it keeps no state and handles no
 * events.
 */
package joe.georeality;

import android.app.Activity;
import android.os.Bundle;

import anywheresoftware.b4a.keywords.LayoutBuilder;

/** The "more" screen. */
public class more extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutBuilder.loadLayout(this, "more");
	}
}
