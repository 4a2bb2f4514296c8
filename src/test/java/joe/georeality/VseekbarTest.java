/*
 * Builds a vertical seek bar in code and from a designer label, then drives it by touch and
 * through its setters. It checks the value, the events that this test receives as the bar's
 * module, and where the progress and thumb views land in pixels, each compared as a "left,top WxH"
 * string.
 */
package joe.georeality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ConcreteViewWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;

@RunWith(RobolectricTestRunner.class)
public class VseekbarTest {
	/**
	 * A process BA for joe.georeality.main; creating it also fills BA.applicationContext and
	 * Common.Density from the Robolectric application.
	 */
	private final BA ba = new BA(RuntimeEnvironment.getApplication(), null, null, "joe.georeality", "joe.georeality.main");
	/**
	 * A value of -1 means no event has arrived yet. The sub below fills both fields; it must stay
	 * public and keep its leading underscore, because BA.subsOf, which Common's sub lookup uses,
	 * lists only public methods, here as bar_valuechanged.
	 */
	private int changedTo = -1;
	private boolean byUser;

	/** This test is the module that handles the bar's event. */
	public void _bar_valuechanged(int value, boolean userAction) {
		changedTo = value;
		byUser = userAction;
	}

	private PanelWrapper panel() {
		PanelWrapper panel = new PanelWrapper();
		panel.Initialize(ba, "");
		return panel;
	}

	/** A 40 x 200 px bar for 0..100, built in code and added to a screen's panel. */
	private vseekbar bar(Object module) throws Exception {
		vseekbar bar = new vseekbar();
		bar._initialize(ba, module, "bar");
		bar._setup(40, 200, 0, 100);
		panel().AddView((View) bar._getview().getObject(), 0, 0, 40, 200);
		return bar;
	}

	private static String place(ConcreteViewWrapper view) {
		return view.getLeft() + "," + view.getTop() + " " + view.getWidth() + "x" + view.getHeight();
	}

	private static int color(ConcreteViewWrapper view) {
		return ((GradientDrawable) view.getObject().getBackground()).getColor().getDefaultColor();
	}

	@Test
	public void aTouchSetsTheValueAndRaisesValueChanged() throws Exception {
		vseekbar bar = bar(this);
		// A touch 50 px below the top of a 200 px bar leaves 150 px under it, and 150/200 of
		// 0..100 is 75, raised as a user action.
		bar._coverpanel.getObject().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 50, 0));
		assertEquals(75, bar._getvalue());
		assertEquals(75, changedTo);
		assertTrue(byUser);
		vseekbar withoutSub = bar(new Object());
		// A move 30 px above the bar is clamped to the top value, 100; the plain Object module has
		// no bar_valuechanged sub, so the bar must work without one.
		withoutSub._coverpanel.getObject().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 20, -30, 0));
		assertEquals(100, withoutSub._getvalue());
	}

	@Test
	public void setValueDrawsTheProgressFromTheBottomAndTheThumbOnItsTop() throws Exception {
		vseekbar bar = bar(this);
		bar._setthumbsize(20);
		bar._setvalue(25);
		// A value of 25 out of 100 fills 50 of the 200 px from the bottom, so the top is 150; the
		// 20 px thumb is centred on that edge at 150 - 10 = 140.
		assertEquals("0,150 40x50", place(bar._progresslabel));
		assertEquals("0,140 40x20", place(bar._thumbimage));
		assertEquals(Color.argb(180, 18, 190, 4), color(bar._progresslabel));
		assertEquals(Color.RED, color(bar._thumbimage));
		assertEquals(25, changedTo);
		assertFalse(byUser);
		bar._setvalue(150);
		assertEquals(100, bar._getvalue());
		// 150 is clamped to 100; centred on the edge, the thumb would start at -10, but it is kept
		// inside the bar at top 0.
		assertEquals("0,0 40x20", place(bar._thumbimage));
		bar._setrange(0, 50);
		bar._setvalue(25);
		assertEquals("0,100 40x100", place(bar._progresslabel));
		bar._setlayout(0, 0, 40, 100);
		assertEquals(3, ((ViewGroup) bar._trackpanel.getObject()).getChildCount());
		assertEquals("0,40 40x20", place(bar._thumbimage));
	}

	@Test
	public void aDesignerLabelGivesThePlaceAndTheRange() throws Exception {
		LabelWrapper label = new LabelWrapper();
		label.Initialize(ba, "");
		label.SetLayout(10, 20, 40, 200);
		// The tag carries the range, and the expected 0..10 shows that 0.5 and 10.9 are cut down
		// to whole numbers rather than rounded.
		label.getObject().setTag("0.5,10.9");
		PanelWrapper base = panel();
		vseekbar bar = new vseekbar();
		bar._initialize(ba, this, "bar");
		bar._designercreateview(base, label, null);
		assertEquals("10,20 40x200", place(base));
		assertEquals("0..10", bar._minvalue + ".." + bar._maxvalue);
		bar._setvalue(5);
		assertEquals("0,100 40x100", place(bar._progresslabel));
	}
}
