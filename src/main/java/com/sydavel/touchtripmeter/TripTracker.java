package com.sydavel.touchtripmeter;

import javax.microedition.location.Coordinates;
import javax.microedition.location.Location;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;

/**
 * Reads location updates from a LocationProvider and reports elapsed time,
 * trip distance and average speed to TouchTripMeter for display.
 * 
 * Invocation should be of the form:
 * 
 *  TripTracker tracker = new TripTracker(parent, provider);
 *  tracker.start();
 *  tracker.stopTracking();
 *  tracker.join();
 *  tracker = null;
 */
public final class TripTracker extends Thread implements LocationListener {
	private TouchTripMeter meter = null;
	private LocationProvider locationProvider = null;
	
	private Coordinates lastCoordinates = null;	// last location record
	private float lastSegmentDistance = 0.0f;	// distance traveled in last segment
	private float totalMeters = 0.0f;			// trip distance
	private float totalKm = 0.0f;				// trip distance, truncated for display purposes
	private float averageSpeed = 0.0f;			// average speed
	/**
	 * Checked by run once per pass. Each pass sleeps one second, so the thread can take up to
	 * about a second to end after stopTracking.
	 */
	private boolean stopped = false;			// flag to tell thread that it should exit
	

	/**
	 * Accepts a LocationProvider as an argument.
	 * @param	parent	the meter's parent class, used for sending status updates back to calling app.
	 * @param	provider	the locationProvider that is to be used for data.
	 */
	public TripTracker(TouchTripMeter parent, LocationProvider provider) {
		meter = parent;
		locationProvider = provider;
	}
  
	/**
	 * Use this to stop tracking. Should be followed by join() to assure termination.
	 */
	public final void stopTracking() {
		stopped = true;
    
		try {
			// An interval of 0 asks the provider only for state updates, which
			// providerStateChanged ignores, so location updates stop.
			locationProvider.setLocationListener(this, 0, 0, 0);
			meter.setLocationProvider(null);
			meter.setState(5);	// GPS off
			locationProvider = null;
		} catch (SecurityException e) {
			meter.setState(-1);	// no GPS access
		}
    
		return;
	}


	/**
	 * Reports the readings to TouchTripMeter once per second.
	 */
	public final void run() {
		long timeCounter = 0;	// seconds elapsed since tracking started

		try{
			// Asks for updates every 30 s, each waiting at most 25 s. The -1 leaves the maximum
			// age at the provider default. The timeout may not exceed the interval.
			locationProvider.setLocationListener(this, 30, 25, -1);
			meter.setState(4);	// GPS on
		}catch(SecurityException e) {
			meter.setState(-1);	// no GPS access
		}
		
		while ( ! stopped ) {
			// Share results up
			int hours, minutes, seconds;				

			// Example: 3725 s gives 1 h, 2 min, 5 s, shown as "01:02:05". Hours wrap after 23:59:59
			// back to 00:00:00, so they stay two digits; the average speed uses the whole count.
			hours = (int) (timeCounter % 86400) / 3600;
			minutes = (int) ( timeCounter % 3600 ) / 60;
			seconds = (int) ( timeCounter % 3600 ) % 60;
			
			String timeText = 	(new StringBuffer()).append(padTwoDigits(hours, 2))
								.append(":")
								.append(padTwoDigits(minutes, 2))
								.append(":")
								.append(padTwoDigits(seconds, 2))
								.toString();
			
			String tripText = Float.toString(totalKm);
			
			// Meters per second times 3.6 is km/h: 1200 m in 300 s is 4 m/s, or 14.4 km/h. At 0 s
			// with no distance, 0/0 is NaN, which the int cast below turns into 0.
			averageSpeed = (totalMeters/timeCounter)*3.6f;
			averageSpeed = (int) (averageSpeed*10) / 10.0f;		// truncate to 1 decimal place
			String speedText = Float.toString(averageSpeed);

			meter.setReadings(timeText, tripText, speedText);
			
			
			// Wait one second before the next report
			try{
				Thread.sleep(1000);	
			} catch (InterruptedException e) {return;}
			
			timeCounter++;
		}
	}


	// Provider state changes are ignored.
	public final void providerStateChanged(LocationProvider provider, int newState) { return; }
  
	public final void locationUpdated(LocationProvider provider, Location location) {
		
		Coordinates newCoords = null; 
		
		if (location != null && location.isValid()) {
			newCoords = location.getQualifiedCoordinates();
		} else {
			return;
		}
		
		if (lastCoordinates == null) {
				
			// A new object, so the setters applied to lastCoordinates below leave the provider's
			// coordinates unchanged.
			lastCoordinates = new Coordinates(
					newCoords.getLatitude(),
					newCoords.getLongitude(),
					newCoords.getAltitude()
					);
			
			return;
		
		} else {
			
			// Distance in meters from the last counted point. For the km value below, 1234.5 m
			// gives 1.23 km.
			lastSegmentDistance = newCoords.distance(lastCoordinates);
			
			// Short segments do not move lastCoordinates. Slow movement adds up against the same
			// point until it is 30 m away, and jitter under 30 m is never counted.
			if (lastSegmentDistance < 30.0f)	return;
			
			// Only segments of at least 30 meters are counted
			totalMeters += lastSegmentDistance;
			
			// get km truncated to 2 decimal places for display purposes
			totalKm = (int) ( ( totalMeters / 1000 ) * 100 ) / 100.0f;
			
			// record the new location
			lastCoordinates.setAltitude(newCoords.getAltitude());
			lastCoordinates.setLatitude(newCoords.getLatitude());
			lastCoordinates.setLongitude(newCoords.getLongitude());

		}
			
		return;
	}

	
	/**
	 * Returns the last two digits of the number, padded with zeros.
	 * @param	numberIn	some number
	 * @param	digits		not used; two digits are always returned
	 * @return	String of two digit representation of numberIn
	 */
	private static String padTwoDigits(int numberIn, int digits) {
		// Ten leading zeros, then the last two characters: 7 gives "07", 123 gives "23".
		String numberOut = (new StringBuffer("0000000000")).append(numberIn).toString();
		return numberOut.substring(numberOut.length()-2);
	}
}
