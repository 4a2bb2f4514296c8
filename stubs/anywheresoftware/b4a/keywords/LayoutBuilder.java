// Stand-in for the Basic-for-Android runtime's LayoutBuilder: loads a screen's layout and runs its designer script.
package anywheresoftware.b4a.keywords;

import java.util.LinkedHashMap;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.objects.ConcreteViewWrapper;

public class LayoutBuilder {
	private static double scaleRate;

	public static class ViewWrapperAndAnchor {
		public final ConcreteViewWrapper vw;

		public ViewWrapperAndAnchor(View view) {
			vw = (ConcreteViewWrapper) AbsObjectWrapper.ConvertToWrapper(new ConcreteViewWrapper(), view);
		}
	}

	/** Puts layout on the activity's screen, collects its views by name and runs designerscripts.LS_<layout>. */
	public static void loadLayout(Activity activity, String layout) {
		Resources res = activity.getResources();
		// Inflates an Android XML layout resource and maps only the root's direct children that
		// have ids, whereas the runtime loads the designer's .bal layout files from the app's
		// assets.
		ViewGroup root = (ViewGroup) activity.getLayoutInflater().inflate(res.getIdentifier(layout, "layout", activity.getPackageName()), null);
		activity.setContentView(root);
		LinkedHashMap<String, ViewWrapperAndAnchor> views = new LinkedHashMap<String, ViewWrapperAndAnchor>();
		for (int i = 0; i < root.getChildCount(); i++) {
			View view = root.getChildAt(i);
			if (view.getId() != View.NO_ID)
				views.put(res.getResourceEntryName(view.getId()), new ViewWrapperAndAnchor(view));
		}
		DisplayMetrics screen = res.getDisplayMetrics();
		try {
			Class.forName(activity.getPackageName() + ".designerscripts.LS_" + layout)
					.getMethod("LS_general", LinkedHashMap.class, int.class, int.class, float.class)
					.invoke(null, views, screen.widthPixels, screen.heightPixels, screen.density);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	public static void setScaleRate(double rate) {
		scaleRate = rate;
	}

	/** Scales each view by 1 + rate * (f - 1), f being the screen's diagonal in dip over a 320 x 480 dip phone's. */
	public static void scaleAll(LinkedHashMap<String, ViewWrapperAndAnchor> views) {
		for (ViewWrapperAndAnchor v : views.values()) {
			View view = v.vw.getObject();
			DisplayMetrics screen = view.getResources().getDisplayMetrics();
			double scale = 1 + scaleRate * (Math.hypot(screen.widthPixels / screen.density, screen.heightPixels / screen.density) / Math.hypot(320, 480) - 1);
			v.vw.SetLayout((int) Math.round(v.vw.getLeft() * scale), (int) Math.round(v.vw.getTop() * scale),
					(int) Math.round(v.vw.getWidth() * scale), (int) Math.round(v.vw.getHeight() * scale));
			if (view instanceof TextView)
				((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (((TextView) view).getTextSize() * scale));
		}
	}
}
