// Stand-in for the Basic-for-Android Phone library: the ringer mode (AudioManager) and the partial wake lock (PowerManager).
package anywheresoftware.b4a.phone;

import android.content.Context;
import android.media.AudioManager;
import android.os.PowerManager;

import anywheresoftware.b4a.BA;

public class Phone {
	public static final int RINGER_SILENT = AudioManager.RINGER_MODE_SILENT;
	public static final int RINGER_VIBRATE = AudioManager.RINGER_MODE_VIBRATE;
	public static final int RINGER_NORMAL = AudioManager.RINGER_MODE_NORMAL;

	private static AudioManager audio() {
		return (AudioManager) BA.applicationContext.getSystemService(Context.AUDIO_SERVICE);
	}

	public int GetRingerMode() {
		return audio().getRingerMode();
	}

	public void SetRingerMode(int mode) {
		audio().setRingerMode(mode);
	}

	/**
	 * Only the partial lock is here; the B4A PhoneWakeState also has KeepAlive and
	 * ReleaseKeepAlive for the screen.
	 */
	public static class PhoneWakeState {
		private PowerManager.WakeLock partial;

		/** Keeps the processor on; taking it again while held changes nothing. */
		public void PartialLock(BA ba) {
			if (partial == null)
				partial = ((PowerManager) BA.applicationContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "georeality:partial");
			if (!partial.isHeld())
				partial.acquire();
		}

		public void ReleasePartialLock() {
			if (partial != null && partial.isHeld())
				partial.release();
		}
	}
}
