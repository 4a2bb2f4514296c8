// Stand-in for the Basic-for-Android runtime's Label, a TextView.
package anywheresoftware.b4a.objects;

import android.widget.TextView;

import anywheresoftware.b4a.BA;

public class LabelWrapper extends ConcreteViewWrapper {
	/**
	 * The event name is ignored, so no Click or LongClick events are raised, unlike the B4A Label.
	 */
	public void Initialize(BA ba, String eventName) {
		setObject(new TextView(ba.context));
	}
}
