/*
 * Drives the nearby service (the watch) and the timer service (the check) as the running app
 * would. main is launched and the start it requests is run; alarms are reached by advancing
 * Robolectric's clock and firing them, and the service starts their receivers ask for are fed back
 * in. Each test first writes act.dat as key=value lines, such as TOWER=1;2Tower. It then checks
 * the ringer mode, the rewritten file, location requests, alarms and stops. The runtime's keywords
 * package is instrumented so that the System.currentTimeMillis call in Common.DateTime.getNow
 * follows Robolectric's clock, which idleFor moves.
 */
package joe.georeality;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static android.media.AudioManager.RINGER_MODE_NORMAL;
import static android.media.AudioManager.RINGER_MODE_SILENT;
import static android.media.AudioManager.RINGER_MODE_VIBRATE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import anywheresoftware.b4a.keywords.Common;

/** The watch (nearby) and the place check (timer), from the app's start with a place file. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "anywheresoftware.b4a.keywords")
public class WatchTest {
	private static final String TOWER = "48.8584;2.2945";
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
	private final AudioManager audio = app.getSystemService(AudioManager.class);
	private final ShadowLocationManager locations = shadowOf(app.getSystemService(LocationManager.class));
	private ServiceController<nearby> watch;
	private ServiceController<timer> check;

	/**
	 * Static fields outlive a test in Robolectric's sandbox. Nulling processBA makes
	 * Common.IsPaused see each module as not running, and clearing the flag lets main run the
	 * process globals again.
	 */
	@Before
	public void freshProcess() {
		nearby.processBA = null;
		timer.processBA = null;
		main.processGlobalsRun = false;
	}

	private Path placeFile() {
		return new File(app.getFilesDir(), "act.dat").toPath();
	}

	private void places(String... entries) throws Exception {
		Files.write(placeFile(), String.join("\n", entries).getBytes());
	}

	/**
	 * The file is compared after trim, so the newline that Common.File.WriteMap writes after the
	 * last entry does not matter.
	 */
	private void assertState(int ringer, String... entries) throws Exception {
		assertEquals(ringer, audio.getRingerMode());
		assertEquals(String.join("\n", entries), new String(Files.readAllBytes(placeFile())).trim());
	}

	private static long now() {
		return Common.DateTime.getNow();
	}

	/** Launches the app and runs the watch service that it asks for. */
	private void start() {
		Robolectric.setupActivity(main.class);
		watch = Robolectric.buildService(nearby.class, started(nearby.class)).create().startCommand(0, 1);
	}

	private Intent started(Class<?> service) {
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(service.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Drains recorded stops until it meets this service, so stops of other services queued before
	 * it are consumed and lost to later calls.
	 */
	private boolean stopped(Class<?> service) {
		for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null;)
			if (intent.getComponent().getClassName().equals(service.getName()))
				return true;
		return false;
	}

	/**
	 * Common.schedule targets <module>$<simple name>_BR, so a receiver name that starts with the
	 * service's name plus $ picks out that service's alarm; the result is null when no such alarm
	 * is set.
	 */
	private ScheduledAlarm alarm(Class<?> service) {
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms())
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().startsWith(service.getName() + "$"))
				return alarm;
		return null;
	}

	/** Lets the clock reach the service's alarm and fires it; returns the start that its receiver asks for. */
	private Intent fire(Class<?> service) {
		ScheduledAlarm alarm = alarm(service);
		// Moves the clock forward, never back, to the trigger time, so now() after this call is
		// the firing time; it then runs the receiver on the main looper.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, alarm.triggerAtTime - now())));
		alarms.fireAlarm(alarm);
		shadowOf(getMainLooper()).idle();
		return started(service);
	}

	private void runCheck() {
		Intent intent = fire(timer.class);
		check = check == null ? Robolectric.buildService(timer.class, intent).create() : check.withIntent(intent);
		check.startCommand(0, 1);
	}

	private void fix(String provider, double latitude, double longitude, float accuracy) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(accuracy);
		locations.simulateLocation(location);
		shadowOf(getMainLooper()).idle();
	}

	private void visit(double latitude, double longitude) throws Exception {
		// The sub takes longitude before latitude; the fourth argument is the fix's accuracy (10
		// here, 200 in the run-18 test).
		nearby._lmg_locationchanged(longitude, latitude, 0, 10, 0, GPS_PROVIDER, 0, 0);
		runCheck();
	}

	/** Location requests of the network and GPS providers. */
	private int requests() {
		return locations.getLocationRequests(GPS_PROVIDER).size() + locations.getLocationRequests(NETWORK_PROVIDER).size();
	}

	@Test
	public void watchSilencesTheRingerAtAPlaceAndSchedulesTheNextCheck() throws Exception {
		places(TOWER + "=1;2Tower");
		start();
		// One request each for GPS and network; the first check is due in 1 s and the watch's own
		// alarm in 10 s.
		assertEquals(2, requests());
		assertEquals(now() + 1000, alarm(timer.class).triggerAtTime);
		assertEquals(now() + 10000, alarm(nearby.class).triggerAtTime);
		fix(GPS_PROVIDER, 48.8584, 2.2945, 10);
		runCheck();
		// Entering the place turns 1;2 into 4;2 and silences the ringer. The check then removes
		// the requests and stops itself, and on destroy it sets the next check 10 minutes out and
		// releases the wake lock.
		assertState(RINGER_MODE_SILENT, TOWER + "=4;2Tower");
		assertEquals(0, requests());
		assertTrue(stopped(timer.class));
		check.destroy();
		assertEquals(now() + 10 * 60000, nearby._nextchecktime);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// When the alarm fires before those 10 minutes pass, the watch makes no new location
		// requests.
		watch.withIntent(fire(nearby.class)).startCommand(0, 2);
		assertEquals(0, requests());
		shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(10));
		// Once the clock passes the next check time, the watch asks for fixes again and sets both
		// alarms as it did at start.
		watch.withIntent(fire(nearby.class)).startCommand(0, 3);
		assertEquals(2, requests());
		assertEquals(now() + 1000, alarm(timer.class).triggerAtTime);
		assertEquals(now() + 10000, alarm(nearby.class).triggerAtTime);
	}

	@Test
	public void fixesReachTheWatch() throws Exception {
		places(TOWER + "=1;2Tower");
		start();
		fix(NETWORK_PROVIDER, 1.5, 2.5, 30);
		fix(GPS_PROVIDER, 3.5, 4.5, 8);
		assertEquals("1.5 2.5 30.0 3.5 4.5 8.0", nearby._mobilelatitude + " " + nearby._mobilelongitude + " " + nearby._mobileaccuracy
				+ " " + nearby._gpslatitude + " " + nearby._gpslongitude + " " + nearby._gpsaccuracy);
	}

	@Test
	public void withoutPlacesTheWatchStopsItself() throws Exception {
		for (boolean emptyFile : new boolean[] { false, true }) {
			freshProcess();
			// Tried first with no file and then with an empty one; either way the watch stops,
			// sets no check and, once destroyed, leaves no alarm of its own.
			if (emptyFile)
				places();
			start();
			assertTrue(stopped(nearby.class));
			assertNull(alarm(timer.class));
			watch.destroy();
			assertNull(alarm(nearby.class));
		}
	}

	@Test
	public void stoppingTheWatchStopsTheCheckAndItsAlarms() throws Exception {
		places(TOWER + "=1;2Tower");
		start();
		runCheck();
		watch.destroy();
		assertEquals(0, requests());
		assertTrue(stopped(timer.class));
		assertNull(alarm(timer.class));
		assertNull(alarm(nearby.class));
		// A fix at the Tower that arrives after the watch is gone changes nothing: the check stops
		// itself again and leaves the ringer and the file as they were.
		nearby._lmg_locationchanged(2.2945, 48.8584, 0, 10, 0, GPS_PROVIDER, 0, 0);
		check.startCommand(0, 2);
		assertTrue(stopped(timer.class));
		assertState(RINGER_MODE_NORMAL, TOWER + "=1;2Tower");
	}

	@Test
	public void alarmsStartTheServicesWithTheirIntentInside() throws Exception {
		places(TOWER + "=1;2Tower");
		start();
		Intent intent = fire(nearby.class);
		// The alarm starts the service with an intent whose b4a_internal_intent extra is the
		// broadcast to the receiver, named as in Common.schedule.
		assertEquals(nearby.nearby_BR.class.getName(), ((Intent) intent.getParcelableExtra("b4a_internal_intent")).getComponent().getClassName());
		intent = fire(timer.class);
		assertEquals(timer.timer_BR.class.getName(), ((Intent) intent.getParcelableExtra("b4a_internal_intent")).getComponent().getClassName());
		Robolectric.buildService(timer.class, intent).create().startCommand(0, 1);
		assertEquals(2, timer.tickCount);
	}

	@Test
	public void aReminderShowsAndItsTapOpensTheActionsScreen() throws Exception {
		places(TOWER + "=3;2Tower");
		start();
		visit(48.8584, 2.2945);
		// Entry 3 at the Tower becomes 6 and the ringer stays normal; instead, the place's name
		// appears as a toast and in a notification whose tap carries the key with a comma in place
		// of the semicolon.
		assertState(RINGER_MODE_NORMAL, TOWER + "=6;2Tower");
		assertEquals("Tower", ShadowToast.getTextOfLatestToast());
		Notification reminder = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals("Tower", reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.icon, reminder.getSmallIcon().getResId());
		reminder.contentIntent.send();
		Intent tap = shadowOf(app).getNextStartedActivity();
		assertEquals("48.8584,2.2945", tap.getStringExtra("Notification_Tag"));
		assertEquals(actions.class.getName(), tap.getComponent().getClassName());
	}

	@Test
	public void enteringAndLeavingEachKindOfPlace() throws Exception {
		places(TOWER + "=1;0Tower", "48.0;2.0=2;0Home", "47.0;2.0=3;0Shop");
		start();
		// Entering the Tower turns 1;0 into 4;2 and silences the ringer; after leaving, the entry
		// is 1;2 and the ringer is normal again.
		visit(48.8584, 2.2945);
		assertState(RINGER_MODE_SILENT, TOWER + "=4;2Tower", "48.0;2.0=2;0Home", "47.0;2.0=3;0Shop");
		visit(10, 10);
		assertState(RINGER_MODE_NORMAL, TOWER + "=1;2Tower", "48.0;2.0=2;0Home", "47.0;2.0=3;0Shop");
		// Entering Home (2 becomes 5) with the ringer silent switches it to vibrate; at the Shop
		// (3 becomes 6) it is silent again and stays so after leaving.
		audio.setRingerMode(RINGER_MODE_SILENT);
		visit(48.0, 2.0);
		assertState(RINGER_MODE_VIBRATE, TOWER + "=1;2Tower", "48.0;2.0=5;0Home", "47.0;2.0=3;0Shop");
		visit(47.0, 2.0);
		assertState(RINGER_MODE_SILENT, TOWER + "=1;2Tower", "48.0;2.0=2;0Home", "47.0;2.0=6;0Shop");
		visit(10, 10);
		assertState(RINGER_MODE_SILENT, TOWER + "=1;2Tower", "48.0;2.0=2;0Home", "47.0;2.0=3;0Shop");
	}

	@Test
	public void theCheckTakesTheMoreAccurateFixUnderTheBar() throws Exception {
		places(TOWER + "=1;2Tower");
		start();
		nearby._lmc_locationchanged(2.2945, 48.8584, 0, 80, 0, NETWORK_PROVIDER, 0, 0);
		nearby._lmg_locationchanged(2.0, 48.0, 0, 90, 0, GPS_PROVIDER, 0, 0);
		// Both fixes are poor (accuracy 80 and 90), so no place is entered and the next check is
		// 10 s away instead of 1 s.
		runCheck();
		assertState(RINGER_MODE_NORMAL, TOWER + "=1;2Tower");
		assertEquals(now() + 10000, alarm(timer.class).triggerAtTime);
		// With accuracy 20 against 50, the network fix at the Tower wins over the GPS fix
		// elsewhere.
		nearby._lmc_locationchanged(2.2945, 48.8584, 0, 20, 0, NETWORK_PROVIDER, 0, 0);
		nearby._lmg_locationchanged(2.0, 48.0, 0, 50, 0, GPS_PROVIDER, 0, 0);
		runCheck();
		assertState(RINGER_MODE_SILENT, TOWER + "=4;2Tower");
	}

	@Test
	public void atRun18APoorFixIsTakenAndItsAccuracyBecomesTheDistance() throws Exception {
		places(TOWER + "=1;2Tower");
		start();
		// 48.8597 is 0.0013 degrees north of the Tower, about 145 m (one degree of latitude is
		// about 111 km), which lies within the fix's accuracy of 200.
		nearby._lmg_locationchanged(2.2945, 48.8597, 0, 200, 0, GPS_PROVIDER, 0, 0);
		for (int run = 1; run < 18; run++) {
			runCheck();
			assertEquals(RINGER_MODE_NORMAL, audio.getRingerMode());
		}
		// On the 18th run the poor fix is taken anyway, and its accuracy of 200 becomes
		// settings._distancelimit.
		runCheck();
		assertState(RINGER_MODE_SILENT, TOWER + "=4;2Tower");
		assertEquals(200, settings._distancelimit);
	}

	@Test
	public void withoutAFixTheCheckGivesUpAfter18Runs() throws Exception {
		places(TOWER + "=1;2Tower");
		start();
		// Eighteen runs without any fix keep the check alive; the 19th stops it and removes the
		// requests, and destroying it sets the next check 10 minutes out.
		for (int run = 1; run <= 18; run++)
			runCheck();
		assertFalse(stopped(timer.class));
		runCheck();
		assertTrue(stopped(timer.class));
		assertEquals(0, requests());
		check.destroy();
		assertEquals(now() + 10 * 60000, nearby._nextchecktime);
	}

	@Test
	public void theNextCheckFollowsTheDistanceToTheNearestPlace() throws Exception {
		places("48.0;2.0=1;2Home");
		start();
		// offset north in degrees, minutes to the next check, wake lock kept
		double[][] cases = { { 0, 10, 0 }, { 0.002, 1, 1 }, { 0.01, 3, 0 }, { 0.03, 5, 0 }, { 0.1, 10, 0 } };
		for (double[] c : cases) {
			// 0.002 degrees is about 220 m (1 minute, wake lock kept), 0.01 is about 1.1 km (3),
			// 0.03 is about 3.3 km (5) and 0.1 is about 11 km (10); an offset of 0 is inside Home
			// and also gives 10.
			nearby._lmg_locationchanged(2.0, 48.0 + c[0], 0, 10, 0, GPS_PROVIDER, 0, 0);
			// A fresh check built without an intent runs once and is destroyed; the asserted next
			// check time is read after that destroy.
			Robolectric.buildService(timer.class).create().startCommand(0, 1).destroy();
			assertEquals(now() + (long) c[1] * 60000, nearby._nextchecktime);
			assertEquals(c[2] == 1, ShadowPowerManager.getLatestWakeLock().isHeld());
		}
	}
}
