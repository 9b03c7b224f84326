/*
 * Stand-in for the JSR-179 Location API's LocationProvider and the phone's GPS receiver, which no
 * registry serves (see README). Fixes come from the text file named by the system property
 * gps.track, one a line: "latitude longitude altitude" in degrees and metres. Any other line is a
 * lost fix. Without gps.track the device has no GPS.
 */
package javax.microedition.location;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationProvider {
	private final List<Location> fixes = new ArrayList<Location>();	// the track, in order
	private int next = 0;				// index of the next fix to hand on
	private Thread updates = null;		// thread calling the listener, null when none

	private LocationProvider(String track) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(track));
		try {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				fixes.add(new Location(parse(line)));
			}
		} finally {
			reader.close();
		}
	}

	/**
	 * @return	the line's coordinates, or null if it is not "latitude longitude altitude"
	 */
	private static Coordinates parse(String line) {
		String[] fields = line.trim().split("\\s+");
		if (fields.length != 3) return null;
		try {
			return new Coordinates(Double.parseDouble(fields[0]), Double.parseDouble(fields[1]),
					Float.parseFloat(fields[2]));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * @return	the provider reading the gps.track file, or null when gps.track is not set
	 */
	public static LocationProvider getInstance(Criteria criteria) throws IOException {
		String track = System.getProperty("gps.track");
		return track == null ? null : new LocationProvider(track);
	}

	/**
	 * Returns the track's next valid fix, passing over lost ones. The receiver reads one line of
	 * the track a second.
	 * @throws	IOException	when no fix comes within timeout seconds or the track has none left
	 */
	public synchronized Location getLocation(int timeout) throws IOException, InterruptedException {
		for (int waited = 0; waited < timeout && next < fixes.size(); waited++) {
			Thread.sleep(1000);
			Location location = fixes.get(next++);
			if (location.isValid()) return location;
		}
		throw new IOException("No fix within " + timeout + " s");
	}

	/** After the last line the last fix repeats. */
	private synchronized Location nextUpdate() {
		return fixes.get(next < fixes.size() ? next++ : fixes.size() - 1);
	}

	/**
	 * Hands the next fix to the listener now and then every interval seconds, on a thread of its
	 * own. An interval of 0 ends the updates.
	 */
	public synchronized void setLocationListener(final LocationListener listener, final int interval,
			int timeout, int maxAge) {
		if (updates != null) updates.interrupt();
		updates = null;
		if (interval <= 0) return;
		updates = new Thread() {
			public void run() {
				while (true) {
					listener.locationUpdated(LocationProvider.this, nextUpdate());
					try {
						Thread.sleep(interval * 1000L);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		updates.setDaemon(true);
		updates.start();
	}
}
