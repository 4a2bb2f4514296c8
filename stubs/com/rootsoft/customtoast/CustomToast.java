// Stand-in for the custom-toast add-on library: a toast placed by gravity and offset.
package com.rootsoft.customtoast;

import android.widget.Toast;

import anywheresoftware.b4a.BA;

public class CustomToast {
	private BA ba;

	public void Initialize(BA ba) {
		this.ba = ba;
	}

	/** Toasts are short or long: a duration over two seconds shows the long one. */
	public void Show(String text, int durationMs, int gravity, int x, int y) {
		Toast toast = Toast.makeText(ba.context, text, durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.setGravity(gravity, x, y);
		toast.show();
	}
}
