// Stand-in for the Basic-for-Android runtime's Common keywords: the members this app calls, on Android's own classes.
package anywheresoftware.b4a.keywords;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import anywheresoftware.b4a.BA;

public class Common {
	public static final boolean True = true;
	public static final boolean False = false;
	/** The screen's density, set whenever a module's process BA is made. */
	public static float Density = 1;

	public static class DateTime {
		public static long getNow() {
			return System.currentTimeMillis();
		}
	}

	public static class Gravity {
		public static final int RIGHT = android.view.Gravity.RIGHT;
	}

	public static class Colors {
		public static final int Red = Color.RED;

		public static int ARGB(int alpha, int red, int green, int blue) {
			return Color.argb(alpha, red, green, blue);
		}
	}

	public static class Regex {
		public static String[] Split(String pattern, String text) {
			return text.split(pattern);
		}
	}

	/** Files of the app. A map file holds one key=value line per entry. */
	public static class File {
		public static String getDirInternal() {
			return BA.applicationContext.getFilesDir().toString();
		}

		public static boolean Exists(String dir, String name) {
			return new java.io.File(dir, name).exists();
		}

		public static long Size(String dir, String name) {
			return new java.io.File(dir, name).length();
		}

		/**
		 * Splits each line at its first '=' and skips lines that have none, whereas the runtime
		 * reads the file as Java properties, with escapes, comment lines and ':' separators.
		 */
		public static anywheresoftware.b4a.objects.collections.Map ReadMap(String dir, String name) throws Exception {
			anywheresoftware.b4a.objects.collections.Map map = new anywheresoftware.b4a.objects.collections.Map();
			map.Initialize();
			for (String line : Files.readAllLines(new java.io.File(dir, name).toPath(), StandardCharsets.UTF_8)) {
				int eq = line.indexOf('=');
				if (eq >= 0)
					map.Put(line.substring(0, eq), line.substring(eq + 1));
			}
			return map;
		}

		/**
		 * Writes raw key=value lines without escaping, whereas the runtime writes the Java
		 * properties format, escaping characters such as '=' and ':'.
		 */
		public static void WriteMap(String dir, String name, anywheresoftware.b4a.objects.collections.Map map) throws Exception {
			StringBuilder text = new StringBuilder();
			for (java.util.Map.Entry<Object, Object> e : map.getObject().entrySet())
				text.append(e.getKey()).append('=').append(e.getValue()).append('\n');
			Files.write(new java.io.File(dir, name).toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	public static double SinD(double degrees) {
		return Math.sin(Math.toRadians(degrees));
	}

	public static double CosD(double degrees) {
		return Math.cos(Math.toRadians(degrees));
	}

	public static double ATan2(double y, double x) {
		return Math.atan2(y, x);
	}

	public static double Sqrt(double value) {
		return Math.sqrt(value);
	}

	public static double Max(double a, double b) {
		return Math.max(a, b);
	}

	public static double Min(double a, double b) {
		return Math.min(a, b);
	}

	public static void Log(String text) {
		BA.LogInfo(text);
	}

	public static int DipToCurrent(int dip) {
		return (int) (dip * Density);
	}

	/** True while the module (its class) has no process BA yet or is paused. */
	public static boolean IsPaused(BA ba, Object module) throws Exception {
		BA moduleBA = (BA) ((Class<?>) module).getField("processBA").get(null);
		return moduleBA == null || moduleBA.isActivityPaused();
	}

	/** An alarm at time that starts the service through its receiver; "" is the calling module. */
	public static void StartServiceAt(BA ba, Object service, long time, boolean wakeUp) throws Exception {
		alarms().set(wakeUp ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC, time, schedule(ba, service));
	}

	public static void StartServiceAtExact(BA ba, Object service, long time, boolean wakeUp) throws Exception {
		alarms().setExact(wakeUp ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC, time, schedule(ba, service));
	}

	public static void CancelScheduledService(BA ba, Object service) throws Exception {
		alarms().cancel(schedule(ba, service));
	}

	public static void StopService(BA ba, Object service) throws Exception {
		BA.applicationContext.stopService(new Intent(BA.applicationContext, module(ba, service)));
	}

	private static Class<?> module(BA ba, Object service) throws Exception {
		return service instanceof Class ? (Class<?>) service : Class.forName(ba.className);
	}

	private static AlarmManager alarms() {
		return (AlarmManager) BA.applicationContext.getSystemService(Context.ALARM_SERVICE);
	}

	/** The broadcast to the service's receiver, <module>$<module>_BR. */
	private static PendingIntent schedule(BA ba, Object service) throws Exception {
		Class<?> cls = module(ba, service);
		Intent intent = new Intent().setClassName(BA.applicationContext, cls.getName() + "$" + cls.getSimpleName() + "_BR");
		return PendingIntent.getBroadcast(BA.applicationContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/** The module is a class (static subs) or an object (its own subs). */
	private static Method sub(Object module, String sub) {
		return BA.subsOf(module instanceof Class ? (Class<?>) module : module.getClass()).get(sub.toLowerCase());
	}

	public static boolean SubExists(BA ba, Object module, String sub) {
		return sub(module, sub) != null;
	}

	public static Object CallSubNew3(BA ba, Object module, String sub, Object argument1, Object argument2) throws Exception {
		return sub(module, sub).invoke(module instanceof Class ? null : module, argument1, argument2);
	}
}
