// Stand-in for the Basic-for-Android runtime's NotificationWrapper, on Android's NotificationManager.
package anywheresoftware.b4a.objects;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import anywheresoftware.b4a.BA;

/**
 * Only sound, vibration, icon and info can be set; the B4A Notification also has AutoCancel, Light
 * and OnGoingEvent.
 */
public class NotificationWrapper {
	private static final String CHANNEL = "reminders";
	private Notification.Builder builder;
	private boolean sound, vibrate;

	public void Initialize() {
		builder = new Notification.Builder(BA.applicationContext, CHANNEL);
	}

	public void setSound(boolean value) {
		sound = value;
	}

	public void setVibrate(boolean value) {
		vibrate = value;
	}

	/** The icon is a drawable of the app, by name. */
	public void setIcon(String name) {
		builder.setSmallIcon(BA.applicationContext.getResources().getIdentifier(name, "drawable", BA.applicationContext.getPackageName()));
	}

	/** A tap on the notification opens the activity, with the tag as the extra "Notification_Tag". */
	public void SetInfo2(BA ba, String title, String body, Object tag, Object activity) {
		Intent open = new Intent(BA.applicationContext, (Class<?>) activity).putExtra("Notification_Tag", String.valueOf(tag));
		builder.setContentTitle(title).setContentText(body)
				.setContentIntent(PendingIntent.getActivity(BA.applicationContext, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
	}

	public void Notify(int id) {
		NotificationManager manager = (NotificationManager) BA.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationChannel channel = new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT);
		channel.enableVibration(vibrate);
		if (!sound)
			channel.setSound(null, null);
		manager.createNotificationChannel(channel);
		manager.notify(id, builder.build());
	}
}
