// Stand-in for the Basic-for-Android runtime's view wrapper. Views sit at absolute positions
// (AbsoluteLayout's parameters), so left, top, width and height read back as they were set.
package anywheresoftware.b4a.objects;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import anywheresoftware.b4a.AbsObjectWrapper;

/**
 * Only position, size, tag, background, z-order and redraw are here; the B4A view also has
 * Visible, Enabled and RemoveView.
 */
@SuppressWarnings("deprecation")
public class ConcreteViewWrapper extends AbsObjectWrapper<View> {
	private AbsoluteLayout.LayoutParams layout() {
		ViewGroup.LayoutParams params = getObject().getLayoutParams();
		return params instanceof AbsoluteLayout.LayoutParams ? (AbsoluteLayout.LayoutParams) params : new AbsoluteLayout.LayoutParams(0, 0, 0, 0);
	}

	public void SetLayout(int left, int top, int width, int height) {
		getObject().setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, left, top));
	}

	public int getLeft() {
		return layout().x;
	}

	public int getTop() {
		return layout().y;
	}

	public int getWidth() {
		return layout().width;
	}

	public int getHeight() {
		return layout().height;
	}

	public void setLeft(int left) {
		SetLayout(left, getTop(), getWidth(), getHeight());
	}

	public void setTop(int top) {
		SetLayout(getLeft(), top, getWidth(), getHeight());
	}

	public void setWidth(int width) {
		SetLayout(getLeft(), getTop(), width, getHeight());
	}

	public void setHeight(int height) {
		SetLayout(getLeft(), getTop(), getWidth(), height);
	}

	public Object getTag() {
		return getObject().getTag();
	}

	public void setBackground(Drawable background) {
		getObject().setBackground(background);
	}

	public void BringToFront() {
		getObject().bringToFront();
	}

	public void Invalidate() {
		getObject().invalidate();
	}
}
