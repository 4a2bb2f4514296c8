// Stand-in for the Basic-for-Android runtime's ColorDrawable: a solid colour with rounded corners.
package anywheresoftware.b4a.objects.drawable;

import android.graphics.drawable.GradientDrawable;

import anywheresoftware.b4a.AbsObjectWrapper;

public class ColorDrawable extends AbsObjectWrapper<GradientDrawable> {
	public void Initialize(int color, int cornerRadius) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(cornerRadius);
		setObject(drawable);
	}
}
