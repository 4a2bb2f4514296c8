// Stand-in for the Basic-for-Android runtime's ServiceHelper. This app has no starter service,
// so a service is ready at once: create and start events run straight away.
package anywheresoftware.b4a.objects;

import android.app.Service;

import anywheresoftware.b4a.BA;

public class ServiceHelper {
	/**
	 * The service is not kept, and the B4A helper's StartForeground is not here.
	 */
	public ServiceHelper(Service service) {
	}

	public static void init() {
	}

	public static class StarterHelper {
		public static Runnable waitForLayout;

		public static boolean startFromServiceCreate(BA ba, boolean wait) {
			return true;
		}

		public static boolean onStartCommand(BA ba) {
			return true;
		}
	}
}
