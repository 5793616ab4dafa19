/*
 * Stand-in for the Baidu location SDK's com.baidu.location.LocationClient, which cannot be had.
 * It takes fixes from Android's own LocationManager (the GPS provider when the option opens GPS,
 * and the network provider) and, when the option asks for an address, names the place with
 * Android's Geocoder. Fixes reach the registered listeners on the main thread while the client is
 * started. It holds no place of its own: with no provider and no fix, nothing is reported.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final LocationClientOption option;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean started = false;

	private final LocationListener fixListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			report(location);
		}
	};

	public LocationClient(Context context, LocationClientOption option) {
		this.context = context.getApplicationContext();
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public boolean isStarted() {
		return started;
	}

	/** Asks the enabled providers for fixes every scan span; a last known fix is reported at once. */
	public void start() {
		if (started) {
			return;
		}
		started = true;
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = new ArrayList<String>();
		if (option.isOpenGps()) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		providers.add(LocationManager.NETWORK_PROVIDER);
		Location last = null;
		for (String provider : providers) {
			if (manager.getProvider(provider) == null || !manager.isProviderEnabled(provider)) {
				continue;
			}
			try {
				manager.requestLocationUpdates(provider, option.getScanSpan(), 0, fixListener, Looper.getMainLooper());
				Location known = manager.getLastKnownLocation(provider);
				if (known != null && (last == null || known.getTime() > last.getTime())) {
					last = known;
				}
			} catch (SecurityException e) {
				// location permission not granted: like Baidu's client, this gives no fix rather than failing
			}
		}
		if (last != null) {
			report(last);
		}
	}

	public void stop() {
		started = false;
		((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(fixListener);
	}

	/** Looks the address up off the main thread (the geocoder may block), then hands the fix over. */
	private void report(final Location location) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				android.location.Address found = null;
				if (option.isNeedAddress() && Geocoder.isPresent()) {
					try {
						List<android.location.Address> list = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
						if (list != null && !list.isEmpty()) {
							found = list.get(0);
						}
					} catch (Exception e) {
						// no geocoder service: the fix goes out without an address, as Baidu's does
					}
				}
				final BDLocation bdLocation = new BDLocation(location.getLatitude(), location.getLongitude(), found);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
							if (started) {
								listener.onReceiveLocation(bdLocation);
							}
						}
					}
				});
			}
		}).start();
	}
}
