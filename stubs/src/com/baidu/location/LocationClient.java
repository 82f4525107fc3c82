/*
 * Stand-in for the Baidu location SDK, which no registry serves. There is no positioning device
 * here: the position is read from the Java system property
 *
 *     baidu.location=<latitude>,<longitude>,<city>,<address>
 *
 * e.g. -Dbaidu.location=30.27415,120.15515,杭州市,浙江省杭州市西湖区文三路 (city and address may be
 * left out; the address is the rest of the line and may hold commas). The property is read again at
 * every fix, so it can be changed while the app runs.
 * Without the property, or with one whose latitude/longitude do not parse, there is no fix: the
 * listeners get a location whose latitude and longitude are Double.MIN_VALUE (printed "4.9E-324")
 * and whose city and address are null, which is how the app tells a failed fix.
 *
 * A started client reports a fix to its listeners on the main thread at once, and then every scan
 * span (LocationClientOption.setScanSpan, ms) while it stays started; a span under 1000 ms gives one
 * fix per start(). start() on a started client asks for a new fix at once.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static final String LOCATION_PROPERTY = "baidu.location";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	private final Runnable fixTask = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = locate();
			// a listener may stop the client or register another one while it is told
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	/**
	 * The context is ignored in this stub, unlike the Baidu SDK, whose client uses it to reach its
	 * location service.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/** the new span applies from the next fix on */
	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		handler.removeCallbacks(fixTask);
		handler.post(fixTask);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(fixTask);
	}

	public boolean isStarted() {
		return started;
	}

	/** a fix from the baidu.location property, or the no-fix location */
	private static BDLocation locate() {
		String setting = System.getProperty(LOCATION_PROPERTY);
		if (setting != null) {
			String[] parts = setting.split(",", 4);
			if (parts.length >= 2) {
				try {
					double latitude = Double.parseDouble(parts[0].trim());
					double longitude = Double.parseDouble(parts[1].trim());
					String city = parts.length > 2 ? emptyToNull(parts[2].trim()) : null;
					String address = parts.length > 3 ? emptyToNull(parts[3].trim()) : null;
					// The radius is always 0 in this stub, where the Baidu SDK reports the
					// estimated accuracy of each fix.
					return new BDLocation(latitude, longitude, 0f, city, address);
				} catch (NumberFormatException e) {
					// falls through to no fix
				}
			}
		}
		return new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, 0f, null, null);
	}

	private static String emptyToNull(String s) {
		return s.length() == 0 ? null : s;
	}
}
