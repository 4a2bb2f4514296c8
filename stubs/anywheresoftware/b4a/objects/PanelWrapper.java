// Stand-in for the Basic-for-Android runtime's Panel: places its children at absolute positions
// and raises <eventName>_Touch(action, x, y) when touched.
package anywheresoftware.b4a.objects;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import anywheresoftware.b4a.BA;

@SuppressWarnings("deprecation")
public class PanelWrapper extends ConcreteViewWrapper {
	/**
	 * Only Touch is raised; the B4A Panel also raises Click and LongClick.
	 */
	public void Initialize(final BA ba, final String eventName) {
		setObject(new AbsoluteLayout(ba.context));
		if (eventName.length() > 0)
			getObject().setOnTouchListener((view, event) -> Boolean.TRUE.equals(
					ba.raiseEvent(view, eventName + "_touch", event.getAction(), event.getX(), event.getY())));
	}

	public void AddView(View view, int left, int top, int width, int height) {
		((ViewGroup) getObject()).addView(view, new AbsoluteLayout.LayoutParams(width, height, left, top));
	}

	public void RemoveAllViews() {
		((ViewGroup) getObject()).removeAllViews();
	}
}
