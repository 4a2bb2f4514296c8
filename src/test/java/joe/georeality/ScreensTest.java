/*
 * Runs each screen under Robolectric and checks that its layout's view is present and that the
 * launcher asks for the nearby service. A last test checks that the main designer script enlarges
 * a view on a large screen. setupActivity drives create, start and resume, so any exception in
 * onCreate fails the test.
 */
package joe.georeality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.LinkedHashMap;

import android.app.Activity;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import anywheresoftware.b4a.keywords.LayoutBuilder;
import joe.georeality.designerscripts.LS_main;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	@Test
	public void launchingMainShowsItsLayoutAndStartsTheWatch() {
		Activity screen = Robolectric.setupActivity(main.class);
		assertNotNull(screen.findViewById(R.id.main));
		// getNextStartedService pops the oldest recorded start, and main makes only one, so it
		// must be for nearby.
		assertEquals(nearby.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void eachScreenShowsItsLayout() {
		Object[][] screens = { { settings.class, R.id.settings }, { actions.class, R.id.action }, { more.class, R.id.more },
				{ about.class, R.id.about }, { help.class, R.id.help }, { calibrate.class, R.id.calibrate } };
		for (Object[] screen : screens) {
			// The table holds mixed types, so the class comes out as Object and its cast to an
			// Activity class is unchecked; the class name serves as the failure message.
			@SuppressWarnings("unchecked")
			Activity activity = Robolectric.setupActivity((Class<? extends Activity>) screen[0]);
			assertNotNull(screen[0].toString(), activity.findViewById((Integer) screen[1]));
		}
	}

	@Test
	@Config(qualifiers = "w640dp-h960dp-mdpi")
	public void designerScriptScalesViewsByTheScreenDiagonal() {
		TextView label = new TextView(RuntimeEnvironment.getApplication());
		label.setLayoutParams(new AbsoluteLayout.LayoutParams(100, 50, 10, 20));
		label.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, 10);
		LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views = new LinkedHashMap<>();
		views.put("label", new LayoutBuilder.ViewWrapperAndAnchor(label));
		// At mdpi, 640 x 960 px is 640 x 960 dip, twice the 320 x 480 diagonal that scaleAll
		// compares against. Every expected number is the input times 1.3 (10,20 100x50 becomes
		// 13,26 130x65, and 10 px text becomes 13 px), which scaleAll's formula gives with a rate
		// of 0.3.
		LS_main.LS_general(views, 640, 960, 1);
		AbsoluteLayout.LayoutParams scaled = (AbsoluteLayout.LayoutParams) label.getLayoutParams();
		assertEquals("13,26 130x65", scaled.x + "," + scaled.y + " " + scaled.width + "x" + scaled.height);
		assertEquals(13, label.getTextSize(), 0.01);
	}
}
