// Stand-in for the location-manager add-on library: fixes from Android's network and GPS providers
// raise <eventName>_LocationChanged(longitude, latitude, altitude, accuracy, speed, provider, bearing, time).
package com.rootsoft.locationmanager;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import anywheresoftware.b4a.BA;

public class LocationManager1 {
	private BA ba;
	private String eventName;
	private final LocationListener mobile = this::raise;
	private final LocationListener gps = this::raise;

	public void Initialize(BA ba, String eventName) {
		this.ba = ba;
		this.eventName = eventName;
	}

	private void raise(Location l) {
		ba.raiseEvent(this, eventName + "_LocationChanged", l.getLongitude(), l.getLatitude(), l.getAltitude(),
				l.getAccuracy(), l.getSpeed(), l.getProvider(), l.getBearing(), l.getTime());
	}

	private static LocationManager manager() {
		return (LocationManager) BA.applicationContext.getSystemService(Context.LOCATION_SERVICE);
	}

	@SuppressWarnings("MissingPermission")
	public void requestMobileLocation() {
		manager().requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mobile, Looper.getMainLooper());
	}

	@SuppressWarnings("MissingPermission")
	public void requestGPSLocation() {
		manager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gps, Looper.getMainLooper());
	}

	public void stopMobileListening() {
		manager().removeUpdates(mobile);
	}

	public void stopGPSListening() {
		manager().removeUpdates(gps);
	}
}
