/*
 * Shows the action layout (a name that differs from the class) for the screen that a reminder's
 * tap opens; getObject returns this class itself.
 */
package joe.georeality;

import android.app.Activity;
import android.os.Bundle;

import anywheresoftware.b4a.keywords.LayoutBuilder;

/** The screen that a tap on a reminder opens (layout "action"). */
public class actions extends Activity {
	public static Class<?> getObject() {
		return actions.class;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutBuilder.loadLayout(this, "action");
	}
}
