// Stand-in for the Basic-for-Android runtime's BA: the event hub that ties a module's subs
// (methods named "_name") to the events that the runtime and the Android callbacks raise.
package anywheresoftware.b4a;

import java.lang.reflect.Method;
import java.util.HashMap;

import android.app.Service;
import android.content.Context;
import android.util.Log;

import anywheresoftware.b4a.keywords.Common;

public class BA {
	public static Context applicationContext;
	public static final ThreadLocal<Object> senderHolder = new ThreadLocal<Object>();
	public final Context context;
	public final String className;
	public Service service;
	public HashMap<String, Method> htSubs;
	private final Object target;
	private boolean paused;

	/** A module's process BA: its subs are static methods of className. */
	public BA(Context context, Object notUsed, Object notUsed2, String packageName, String className) {
		applicationContext = context.getApplicationContext();
		Common.Density = context.getResources().getDisplayMetrics().density;
		this.context = context;
		this.className = className;
		this.target = null;
	}

	/** A class instance's BA: its subs are the target's methods. */
	public BA(BA parent, Object target, HashMap<String, Method> htSubs, String className) {
		this.context = parent.context;
		this.className = className;
		this.target = target;
		this.htSubs = htSubs;
	}

	/** Maps each method "_name" of the class to "name" in lower case. */
	public static HashMap<String, Method> subsOf(Class<?> cls) {
		HashMap<String, Method> subs = new HashMap<String, Method>();
		for (Method m : cls.getMethods()) {
			if (m.getName().startsWith("_"))
				subs.put(m.getName().substring(1).toLowerCase(), m);
		}
		return subs;
	}

	public void loadHtSubs(Class<?> cls) {
		htSubs = subsOf(cls);
	}

	public Object raiseEvent(Object sender, String event, Object... params) {
		return raiseEvent2(sender, false, event, false, params);
	}

	/** Calls the sub named event with the params and returns its result; null when there is no such sub or while paused. */
	public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissingSub, Object... params) {
		// throwErrorIfMissingSub is ignored here, so a missing sub always gives null, whereas the
		// Basic-for-Android runtime throws for a missing sub when that flag is true.
		Method sub = htSubs == null ? null : htSubs.get(event.toLowerCase());
		if (sub == null || (paused && !allowDuringPause))
			return null;
		try {
			return sub.invoke(target, params);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void setActivityPaused(boolean value) {
		paused = value;
	}

	public boolean isActivityPaused() {
		return paused;
	}

	/** There are no hooks in this app. */
	public void runHook(String method, Object target, Object[] args) {
	}

	/** There is no shell mode (no debugger) here. */
	public static boolean isShellModeRuntimeCheck(BA ba) {
		return false;
	}

	public static void LogInfo(String text) {
		Log.i("B4A", text);
	}

	/** Whole numbers are written without ".0". */
	public static String NumberToString(double value) {
		return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
	}

	public static String ObjectToString(Object o) {
		return String.valueOf(o);
	}

	public interface SubDelegator {
		Object SubNotFound = new Object();

		Object callSub(String sub, Object sender, Object[] args) throws Exception;
	}
}
