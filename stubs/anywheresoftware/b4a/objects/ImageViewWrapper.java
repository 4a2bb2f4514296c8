// Stand-in for the Basic-for-Android runtime's ImageView.
package anywheresoftware.b4a.objects;

import android.widget.ImageView;

import anywheresoftware.b4a.BA;

public class ImageViewWrapper extends ConcreteViewWrapper {
	/**
	 * The event name is ignored, so no Click or LongClick events are raised, unlike the B4A
	 * ImageView.
	 */
	public void Initialize(BA ba, String eventName) {
		setObject(new ImageView(ba.context));
	}
}
